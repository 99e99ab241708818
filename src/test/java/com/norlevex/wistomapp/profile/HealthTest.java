/*
 * Drives the body-report screen in two directions: to the test-machine report page, and to the
 * health archive. In the archive it fills eight measurements, picks a weight in a dialog and
 * submits. The values must reach the server's health record and the user's weight. The
 * prescription dialog then leads to the advice screen, whose text is derived from height and
 * weight.
 */
package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.BodyReportActivity;
import com.norlevex.wistomapp.ui.HealthArchivesActivity;
import com.norlevex.wistomapp.ui.UserAdviseActivity;
import com.norlevex.wistomapp.ui.WebInfoActivity;
import com.norlevex.wistomapp.widget.StringScrollPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The health archive, the prescription and the advice computed from the stored values. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Test
    public void healthArchiveAndPrescription() throws Exception {
        Store.User u = Ui.newUser("体测", 175, 68);
        Activity body = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BodyReportActivity.class));
        body.findViewById(R.id.body_report_down).performClick();
        Activity web = AppHost.follow(body, 2000);
        assertTrue(web instanceof WebInfoActivity);
        assertEquals("体测机检测报告", Ui.text(web, R.id.webinfo_title));

        body.findViewById(R.id.body_report_up).performClick();
        final Activity archive = AppHost.follow(body, 2000);
        assertTrue(archive instanceof HealthArchivesActivity);
        // Before anything is typed, the height field must show the 175 the user was made with.
        Ui.until(() -> "175.0 cm".equals(Ui.text(archive, R.id.userinfo_height)));
        // ids and values pair by index, so the two arrays must keep the same order and length.
        int[] ids = {R.id.health_vitalCapacity, R.id.health_grippingPower, R.id.health_verticalJump, R.id.health_oneLegStanding,
                R.id.health_reaction, R.id.health_sitAndReach, R.id.health_pushUp, R.id.health_steps};
        String[] values = {"3500", "42.5", "45", "30", "0.45", "12", "25", "8000"};
        for (int i = 0; i < ids.length; i++) ((EditText) archive.findViewById(ids[i])).setText(values[i]);
        // weight 80 kg on the picker (20..149 kg)
        archive.findViewById(R.id.userinfo_weight).performClick();
        ((StringScrollPicker) ShadowDialog.getLatestDialog().findViewById(R.id.selector_picker)).setSelectedPosition(60);
        // Index 60 from 20 kg gives 20 + 60 = 80, which the confirm button writes into the weight
        // field.
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_sure).performClick();
        assertEquals("80 kg", Ui.text(archive, R.id.userinfo_weight));
        archive.findViewById(R.id.userinfo_commit).performClick();
        // The commit is done once the prescription dialog with its go button appears.
        Ui.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prescription_goto) != null);
        Store.Health h = AppHost.SERVER.store().healthData.get(u.userId);
        // A delta of 0 asks for exact equality, which holds because both sides come from the same
        // decimal text.
        assertEquals(3500, h.vitalCapacity, 0);
        assertEquals(0.45, h.reaction, 0);
        assertEquals(8000, h.steps);
        assertEquals(80, u.weight);

        ShadowDialog.getLatestDialog().findViewById(R.id.prescription_goto).performClick();
        // The go button finishes the archive as well as opening the advice screen.
        assertTrue(archive.isFinishing());
        final Activity advice = AppHost.follow(archive, 2000);
        assertTrue(advice instanceof UserAdviseActivity);
        // 80 kg at 175 cm: BMI 26.1
        Ui.until(() -> "超重".equals(Ui.text(advice, R.id.user_advice_constitution)));
        assertEquals("体重超标，建议控制饮食并坚持有氧运动。", Ui.text(advice, R.id.user_advice_content));
        assertEquals("0", Ui.text(advice, R.id.user_advice_value));
    }
}
