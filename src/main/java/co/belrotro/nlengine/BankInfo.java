/*
 * Turns short string keys into drawable resource ids and decodes those resources into downsampled
 * Bitmaps. getImage looks up the id with getImageResource and then decodes it; getImageRes takes a
 * resource id directly and runs the same decode steps. Each decode makes two passes: the first
 * reads only the image size, and the second decodes pixels using a power-of-two sample size, so
 * that neither side drops below 128 pixels.
 */
package co.belrotro.nlengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BankInfo {

    /**
     * Returns null when the key has no match or when anything in the try block throws, because the
     * catch is empty. Callers must handle a null Bitmap.
     */
    public static Bitmap getImage(Context ctx, String s_id){
        Bitmap bitmap = null;
        try{
            // -1 means the key had no match. A null key makes getImageResource throw a
            // NullPointerException, which the catch absorbs, so the result is null.
            int resId = getImageResource(s_id);
            if(resId>-1){

                BitmapFactory.Options options_q = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeResource fills in outWidth and outHeight
                // without allocating pixels, so its return value is ignored here.
                options_q.inJustDecodeBounds = true;

                BitmapFactory.decodeResource(ctx.getResources(), resId,options_q);

                final int MAX_Q = 128;
                int scaleW = options_q.outWidth;

                int scaleH = options_q.outHeight;

                // double the sample size while both halved dimensions stay at least MAX_Q
                int scale = 1;
                while(true) {
                    // Integer division. Example: for 600x400, scale 1 gives 300 and 200, both at
                    // least 128, so scale becomes 2. Scale 2 gives 150 and 100, and 100 is below
                    // 128, so the loop stops at 2 and the decode comes out at about 300x200. An
                    // image under 256 on either side keeps scale 1.
                    if(scaleW / scale / 2 < MAX_Q || scaleH / scale / 2 < MAX_Q) {
                        break;
                    }
                    scale *= 2;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A fresh Options object is used so that inJustDecodeBounds is false and this pass
                // returns real pixels.
                options.inSampleSize = scale;

                bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            }
        }catch (Exception excep){

        }

        return bitmap;


    }

    /**
     * Same decode as getImage, but the caller supplies the resource id. The only check is that it
     * is greater than -1, so 0 gets through to decodeResource.
     */
    public static Bitmap getImageRes(Context ctx, int resId){
        Bitmap bitmap = null;
        try{
            if(resId>-1){

                BitmapFactory.Options options_q = new BitmapFactory.Options();
                options_q.inJustDecodeBounds = true;

                BitmapFactory.decodeResource(ctx.getResources(), resId,options_q);

                final int MAX_Q = 128;
                int scaleW = options_q.outWidth;

                int scaleH = options_q.outHeight;

                // double the sample size while both halved dimensions stay at least MAX_Q
                int scale = 1;
                while(true) {
                    if(scaleW / scale / 2 < MAX_Q || scaleH / scale / 2 < MAX_Q) {
                        break;
                    }
                    scale *= 2;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;

                bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            }
        }catch (Exception excep){

        }

        return bitmap;


    }

    /**
     * Matching is exact and case-sensitive, with no zero padding: "b1" matches, "b01" returns -1.
     * Calling equals on s_id means a null key throws instead of returning -1.
     */
    public static int getImageResource( String s_id){
        {
            if (s_id.equals("b1")) return R.drawable.b01;
            else if (s_id.equals("b2")) return R.drawable.b02;
            else if (s_id.equals("b3")) return R.drawable.b03;
            else if (s_id.equals("b4")) return R.drawable.b04;
            else if (s_id.equals("b5")) return R.drawable.b05;
            else if (s_id.equals("b6")) return R.drawable.b06;
            else if (s_id.equals("b7")) return R.drawable.b07;
            else if (s_id.equals("b8")) return R.drawable.b08;
            else if (s_id.equals("b9")) return R.drawable.b09;
            else if (s_id.equals("b10")) return R.drawable.b10;
            else if (s_id.equals("b11")) return R.drawable.b11;
            else if (s_id.equals("b12")) return R.drawable.b12;
            else if (s_id.equals("b13")) return R.drawable.b13;
            else if (s_id.equals("b14")) return R.drawable.b14;
            else if (s_id.equals("b15")) return R.drawable.b15;
            else if (s_id.equals("b16")) return R.drawable.b16;
            else if (s_id.equals("b17")) return R.drawable.b17;
            else if (s_id.equals("b18")) return R.drawable.b18;
            else if (s_id.equals("b19")) return R.drawable.b19;
            else if (s_id.equals("b20")) return R.drawable.b20;
            else if (s_id.equals("b21")) return R.drawable.b21;
            else if (s_id.equals("b22")) return R.drawable.b22;
            else if (s_id.equals("b23")) return R.drawable.b23;
            else if (s_id.equals("b24")) return R.drawable.b24;
            else if (s_id.equals("b25")) return R.drawable.b25;
            else if (s_id.equals("b26")) return R.drawable.b26;
            else if (s_id.equals("b27")) return R.drawable.b27;
            else if (s_id.equals("b28")) return R.drawable.b28;
            else if (s_id.equals("b29")) return R.drawable.b29;
            else if (s_id.equals("b30")) return R.drawable.b30;
            else if (s_id.equals("b31")) return R.drawable.b31;
            else if (s_id.equals("b32")) return R.drawable.b32;
            else if (s_id.equals("b33")) return R.drawable.b33;
            else if (s_id.equals("b34")) return R.drawable.b34;
            else if (s_id.equals("b35")) return R.drawable.b35;
            else if (s_id.equals("manacc")) return R.drawable.cash_icon;
            else return -1;
        }

    }


}
