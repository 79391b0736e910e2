package ru.taldatia.creditmaster2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.taldatia.creditmaster2.Module.AccountManager;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;

/**
 * Profile screen opened from MainActivity's picture. Shows the name, email, phone and picture
 * stored in SETTINGS_S. When the stored session is not a signed-in user's (USER_VALID_S false), the
 * AccountManager sign-in dialog comes first: signing in or registering stores the profile and it is
 * shown; closing the dialog leaves the screen.
 */
public class ProfileActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    LinearLayout content;
    CircleImageView image;
    TextView name, email, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Профиль");
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);

        content = findViewById(R.id.profile_content);
        image = findViewById(R.id.profile_image);
        name = findViewById(R.id.profile_name);
        email = findViewById(R.id.profile_email);
        phone = findViewById(R.id.profile_phone);

        if (sharedPreferences.getBoolean(MainActivity.USER_VALID, false)) {
            showProfile();
        } else {
            // The profile stays hidden until the dialog reports a stored sign-in.
            content.setVisibility(View.GONE);
            signIn();
        }
    }

    /**
     * AccountManager stores NAME_S, EMAIL_S, IMAGE_S, KEY_S, USER_ID_S and USER_VALID_S before it
     * calls the listener, so the profile is read from the preferences afterwards. Note that
     * AccountManager finishes this activity itself after a registration reply.
     */
    void signIn() {
        AccountManager accountManager = new AccountManager(ProfileActivity.this);
        final AlertDialog alertDialog = accountManager.createAccount();
        accountManager.setOnSussesListener(new AccountManager.onSussesListener() {
            @Override
            public void sussesLoginIn() {
                alertDialog.dismiss();
                showProfile();
            }

            @Override
            public void sussesRegisterUser() {
                alertDialog.dismiss();
                showProfile();
            }

            @Override
            public void closeDialog() {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * An empty email or phone hides its line; an empty picture URL keeps the default picture.
     */
    void showProfile() {
        content.setVisibility(View.VISIBLE);
        name.setText(sharedPreferences.getString(MainActivity.NAME_S, ""));

        String emailS = sharedPreferences.getString(MainActivity.EMAIL_S, "");
        email.setText(emailS);
        email.setVisibility(emailS.equals("") ? View.GONE : View.VISIBLE);

        String phoneS = sharedPreferences.getString(MainActivity.PHONE_S, "");
        phone.setText(phoneS);
        phone.setVisibility(phoneS.equals("") ? View.GONE : View.VISIBLE);

        new DownloadImageTask(image).execute(sharedPreferences.getString(MainActivity.IMAGE_S, ""));
    }
}
