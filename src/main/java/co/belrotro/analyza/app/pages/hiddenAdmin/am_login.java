/*
 * Shows a login layout and, once the typed password hashes to the stored SHA-256 digest, swaps it
 * for a panel layout in the same activity, while a second button opens am_smserror.
 */
package co.belrotro.analyza.app.pages.hiddenAdmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import co.belrotro.analyza.app.R;

import java.security.MessageDigest;

public class am_login extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_am_login);



        // The panel starts hidden, so it can only be shown by a successful check in the button9
        // listener.
        findViewById(R.id.lay_am_login).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_am_panel).setVisibility(View.GONE);

        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText)findViewById(R.id.editText)).getText().toString();
                // On a match the login layout is hidden and the panel shown; any other input
                // leaves the screen unchanged. Only the password's SHA-256 digest is kept here.
                boolean match = false;
                try {
                    // MessageDigest.isEqual compares the whole digests rather than stopping at the
                    // first differing byte; any exception while decoding or hashing leaves match
                    // false, so an error counts as a mismatch.
                    match = MessageDigest.isEqual(
                            Base64.decode("5sHwsKAF7nzQhRxzhl/9sDfbnA9PC1MgYwZCoB/+JPY=", Base64.NO_WRAP),
                            MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")));
                } catch (Exception e) {
                }
                if(match){
                    findViewById(R.id.lay_am_login).setVisibility(View.GONE);
                    findViewById(R.id.lay_am_panel).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the application context and started on top of this activity, which
                // stays in the back stack.
                Intent j = new Intent(getApplicationContext(),am_smserror.class);
                startActivity(j);
            }
        });
    }
}
