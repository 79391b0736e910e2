/*
 * Wraps a one-button result dialog. The constructor inflates the layout, creates the dialog and
 * finds its views, so every setter can write its text to the view at once. show and dismiss pass
 * straight through. The button forwards to OnClickButton, which has to be set before the button is
 * tapped.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.taldatia.creditmaster2.R;

public class AnketaAnswerManager {
    private Activity activity; //активность
    private AlertDialog dialog; //окно
    private String Message; //Вывод текстового сообщения
    private String MessageTwo; //Сообщеие для второго окна
    private boolean Cancelable; //Отключение закрытия окна
    private TextView title; //Заголовок
    private TextView message; //Сообщеие
    private TextView messageTwo; //Сообщение для 2ого сообщения
    private Button viewOfferNow; //Кнока смотреть предложения
    private String Title; //текст заголовка
    public AnketaAnswerManager.OnClickButton onClickButton; //обработчик событий кнопки

    public void setOnClickButton(AnketaAnswerManager.OnClickButton onClickButton) {
        this.onClickButton = onClickButton;
    }

    public String getMessageTwo() {
        return MessageTwo;
    }

    public void setMessageTwo(String messageTwo) {
        // Puts a "Совет:" heading and a line break in front, so the getter returns the text with
        // that prefix rather than what was passed in.
        MessageTwo = "Совет:\n" + messageTwo;
        this.messageTwo.setText(MessageTwo);
    }

    /*
    Конструктор
     */
    public AnketaAnswerManager(final Activity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        // Inflated against the activity's content view without being attached to it; the dialog
        // holds the view.
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_anketa_answer, viewGroup, false);
        builder.setView(dialogView);
        dialog = builder.create();
        //поиск элементов окна
        title = dialogView.findViewById(R.id.textView67);
        message = dialogView.findViewById(R.id.textView68);
        messageTwo = dialogView.findViewById(R.id.textView71);
        viewOfferNow = dialogView.findViewById(R.id.button26);
        //настойка кнопки
        viewOfferNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open. Closing it after the tap is left to the handler or to
                // dismiss().
                onClickButton.viewOffers();
            }
        });
    }

    /*
    Getters and setters
     */
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
        // The title and message setters keep a copy for the getters and update the view at once.
        this.title.setText(Title);
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
        this.message.setText(Message);
    }

    public void setCancelable(boolean cancelable) {
        Cancelable = cancelable;
        // Stored and applied to the dialog straight away; false stops back and outside taps from
        // closing it.
        dialog.setCancelable(Cancelable);
    }

    /*
    Методы
     */
    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    /*
    Интрфейсы
     */
    public interface OnClickButton{
        void viewOffers();
    }

}
