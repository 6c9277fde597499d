package com.jallerio.apollo.Adapters.BottomSheetDialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReservationInfoSheet {
    static private BottomSheetDialog dialog;
    static private ReservationInfoSheet instance;
    private View view;
    static private TextView serviceTextView;
    static private TextView guestsTextView;
    static private TextView dateTimeTextView;



    private static ReservationInfoSheet getInstance() {
        if (instance == null) {
            instance = new ReservationInfoSheet();
        }
        return instance;
    }

    /**
     * Views and dialog come from the app's current activity, so one must be in the foreground.
     */
    public static ReservationInfoSheet init(Bundle bundle, ApolloApp apolloApp){
        ReservationInfoSheet mInstance = getInstance();
        mInstance.view = apolloApp.getCurrentActivity().getLayoutInflater().inflate(R.layout.reservation_info_sheet, null);
        dateTimeTextView = mInstance.view.findViewById(R.id.dateTimeTextView);
        guestsTextView = mInstance.view.findViewById(R.id.guestsTextView);
        serviceTextView = mInstance.view.findViewById(R.id.serviceTextView);
        mInstance.dialog = new BottomSheetDialog(apolloApp.getCurrentActivity());
        // When the date fails to parse, the customer and service names are already set and the
        // date field keeps its layout text.
        try {
            guestsTextView.setText(bundle.getString("customerName"));
            serviceTextView.setText(bundle.getString("serviceName"));
            // X reads the trailing Z as UTC; the time is shown in the device's time zone.
            final Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(bundle.getString("startDate"));
            // hh is the 1-12 hour, so "2021-03-05T12:30:00.000Z" shows as "12:30 PM - Friday 05 de
            // March, 2021" in an English locale on a UTC device. Day and month names follow the
            // device locale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aaa - EEEE dd 'de' LLLL',' yyyy");
            dateTimeTextView.setText(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getInstance();
    }

    public void show() {
        if(dialog != null) {
            dialog.setContentView(view);
            dialog.show();
        }
    }

}
