// Stands in for com.ybs.countrypicker.CountryPicker (country picker library): a dialog fragment with a title and the
// list of countries (countriesList, in its current order); tapping one tells the listener.
package com.ybs.countrypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CountryPicker extends DialogFragment {

    private final ArrayList<Country> countriesList = new ArrayList<>(Country.getAllCountries());
    private String title;
    private CountryPickerListener listener;

    public CountryPicker() {
    }

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        picker.title = dialogTitle;
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) dialog.setTitle(title);

        List<String> names = new ArrayList<>();
        for (Country country : countriesList) names.add(country.getName());

        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country country = countriesList.get(position);
            if (listener != null)
                listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
        });
        return list;
    }
}
