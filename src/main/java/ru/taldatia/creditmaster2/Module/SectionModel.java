package ru.taldatia.creditmaster2.Module;

import android.content.Intent;

import java.util.ArrayList;

import ru.taldatia.creditmaster2.Class.ItemModel;
import ru.taldatia.creditmaster2.Enum.RecyclerViewType;

/**
 * One section of the main screen: its label ("" for none), its items, the arrangement of the
 * items and the intent a tap on the section starts (null for none).
 */
public class SectionModel {
    private String sectionLabel;
    private ArrayList<ItemModel> itemArrayList;
    private RecyclerViewType type;
    private Intent intent;

    public SectionModel(String sectionLabel, ArrayList<ItemModel> itemArrayList, RecyclerViewType type, Intent intent) {
        this.sectionLabel = sectionLabel;
        this.itemArrayList = itemArrayList;
        this.type = type;
        this.intent = intent;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<ItemModel> getItemArrayList() {
        return itemArrayList;
    }

    public RecyclerViewType getType() {
        return type;
    }

    public Intent getIntent() {
        return intent;
    }
}
