package com.HBiSoft.ProGolf;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.AboutPage.AboutPage;
import com.HBiSoft.ProGolf.AboutPage.Element;
import com.appodeal.ads.Appodeal;

public class WhatsNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        // Hides the banner ad only when the ad SDK has initialised the banner type.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {

            Appodeal.hide(this, Appodeal.BANNER_VIEW);

        }

        // These three elements are built ahead of the chain; the last two get their icons when
        // they are added.
        Element origLog = new Element();
        origLog.setTitle("- Does screen recording work on your device?\n\n" +
                "- Do you have any features that you would like to see in ProGolf?");

        Element origTempo = new Element();
        origTempo.setTitle("Swing Tempo - Measuring your swing tempo (Started working on this and can be expected in next release)");

        Element newSwings = new Element();
        newSwings.setTitle("More professional golf swings. We plan on adding one/two new swing's per week");

        // Items and groups appear in the order they are chained. The empty-title elements sit
        // between sections.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setCustomFont("fonts/KelsonSansBoldRU.otf")
                .setImage(R.drawable.ic_launcher_about)
                .setDescription("ProGolf was created to help golfers analyze their golf swings, for coaches to keep track of students and to learn from the best players in the World. Our aim is to create the best golf analysing app on the market and we need your help in doing that.. Please feel free emailing us with features that you would like to see in ProGolf.")
                .addEmail("feedback@mail.example")
                .addPlayStore("com.example.ProGolf")

                .addItem(new Element()
                        .setTitle("Copyright")
                        .setIconDrawable(R.drawable.ic_new_in_release_24dp)
                        .setAutoApplyIconTint(false)
                        .setOnClickListener(view -> copyrightDialog())
                )

                .addItem(new Element()
                        .setTitle("Version - " + "1.0.1 beta 48"))
                .addItem(new Element()
                        .setTitle(""))

                .addGroup("New in this release")

                .addItem(new Element()
                        .setTitle("- Fixed a lot of bugs"))

                .addItem(new Element()
                        .setTitle("- Moved students to menu with it's own window"))

                .addItem(new Element()
                        .setTitle("- Changed main screen layout - All (non-student) media will are now on the main screen"))

                .addItem(new Element()
                        .setTitle("- Added the ability to search students"))

                .addItem(new Element()
                        .setTitle("- Live score feeds are back up and running"))

                .addItem(new Element()
                        .setTitle(""))

                .addGroup("We need feedback on the following: (Please let us know via email)")
                .addItem(origLog)

                .addGroup("What to expect in future releases (In order)")

                .addItem(origTempo
                        .setIconDrawable(R.drawable.ic_new_in_release_24dp)
                        .setAutoApplyIconTint(false))

                .addItem(newSwings
                        .setIconDrawable(R.drawable.ic_new_in_release_24dp)
                        .setAutoApplyIconTint(false))

                .create();

        // Replaces the activity_whats_new layout set at the start of onCreate with the generated
        // page.
        setContentView(aboutPage);
    }

    private void copyrightDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WhatsNew.this, R.style.myDialog));

        View mView = View.inflate(WhatsNew.this, R.layout.dialog_image_or_video, null);

        TextView dialogTitle = mView.findViewById(R.id.title);
        TextView dialogDesc = mView.findViewById(R.id.dialog_desc);

        dialogTitle.setText(R.string.copyright_title);

        dialogDesc.setText(R.string.copyright_desc);

        // Centres the description text horizontally.
        dialogDesc.setGravity(Gravity.CENTER_HORIZONTAL);

        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

        dialogTitle.setTypeface(bold);
        dialogDesc.setTypeface(light);

        alertDialogBuilder.setPositiveButton("GOT IT", (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.setView(mView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Buttons exist only after show, so the button is styled after the dialog appears.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setTypeface(bold);//set font

        positiveButton.setTextColor(getResources().getColor(R.color.dialog_buttons_blue));
    }
}
