// Stand-in for the country picker dialog (obfuscated as com.c.c): a dialog fragment listing, by
// name, the countries the JDK's locale data knows (Locale.getISOCountries), reporting the pick
// (name, ISO code) or the cancel to its listener. b(title) makes one, show(fragmentManager, tag)
// shows it on the support fragment manager, a(listener) sets the listener, and dismiss() is the
// framework's.
package com.c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class c extends DialogFragment {

    private d listener;
    private final List<String[]> countries = new ArrayList<>();

    public static c b(String title) {
        c picker = new c();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public c() {
        for (String code : Locale.getISOCountries()) {
            countries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        Collections.sort(countries, (x, y) -> x[0].compareToIgnoreCase(y[0]));
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.getFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i)[0];
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.a(countries.get(which)[0], countries.get(which)[1]);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.a();
        }
    }
}
