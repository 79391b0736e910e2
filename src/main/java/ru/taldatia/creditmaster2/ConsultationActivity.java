package ru.taldatia.creditmaster2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.taldatia.creditmaster2.Module.PaymentManager;

/**
 * Consultation screen (actions openConsultation and openChat). It opens PaymentManager's payment
 * dialog at once. When the server has recorded the purchase, SussesBy gets the Play order id and
 * the screen shows it; closing the dialog leaves the screen.
 */
public class ConsultationActivity extends AppCompatActivity {
    TextView status;
    PaymentManager paymentManager;
    AlertDialog paymentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Консультация");
        setContentView(R.layout.activity_consultation);

        Toolbar toolbar = findViewById(R.id.consultation_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        status = findViewById(R.id.consultation_status);

        paymentManager = new PaymentManager(ConsultationActivity.this);
        paymentDialog = paymentManager.createPaymentManager();
        // PaymentManager calls the listener without a null check, so it is set before the dialog
        // is shown.
        paymentManager.setOnSussesByListener(new PaymentManager.onSussesBy() {
            @Override
            public void SussesBy(String Id) {
                paymentDialog.dismiss();
                status.setText("Консультация оплачена. Номер заказа: " + Id
                        + "\nСпециалист свяжется с вами в ближайшее время.");
            }

            @Override
            public void closeDialog() {
                paymentDialog.dismiss();
                finish();
            }
        });
        paymentDialog.show();
    }
}
