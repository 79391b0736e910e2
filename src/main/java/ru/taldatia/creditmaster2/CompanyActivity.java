/*
 * Shows the company screen by inflating its layout; it holds no state and handles no input.
 */
package ru.taldatia.creditmaster2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CompanyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
    }
}
