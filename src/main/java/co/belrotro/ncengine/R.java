package co.belrotro.ncengine;

public final class R {

    public static final class string {
    	public static final int app_name = 0x7f0a00d1;
    }
}
