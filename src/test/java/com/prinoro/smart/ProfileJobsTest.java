/*
 * Walks through profile editing and the More tab. The first test fills the info form through
 * pickers, a relation screen and the image selector, saves, reads each stored field back from the
 * cloud helper, then restarts to see the saved name. The second goes through the city picker,
 * checking both its result intent and the saved profile. The last checks the version texts, the
 * protocol page address and the More tab rows.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.prinoro.common.customview.image_selector.ImageSelectorActivity;
import com.prinoro.smart.activity.AboutActivity;
import com.prinoro.smart.activity.CitySelectActivity;
import com.prinoro.smart.activity.GlucoseKnowledgeActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.SelectRelationActivity;
import com.prinoro.smart.activity.UserEditActivity;
import com.prinoro.smart.activity.UserInfEditActivity;
import com.prinoro.smart.activity.UserProtocolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobsTest extends AppTest {
    @Test
    public void editProfileFromMoreTabAndSeeItAfterRestart() throws Exception {
        // me.png is the name tapped later in the image selector.
        picture("me.png");
        cloud.addUser("13700000001", "pw0001", "旧名字");
        login("13700000001", "pw0001");
        phone.tap("tvMore");
        phone.tap("ciHead");
        phone.waitForTop(UserInfEditActivity.class, 3000);
        // The form is filled only after the stored profile has loaded, so loaded values do not
        // overwrite typed ones.
        phone.waitFor("the profile", 5000, () -> "旧名字".equals(phone.text("etName")));

        phone.type("etName", "新名字");
        phone.tap("tvSex");
        phone.tap("女");
        phone.tap("etBloodType");
        // Picking "B" shows as "B型" on the form and is stored as "2"; the female choice is also
        // stored as "2".
        phone.tap("B");
        phone.tap("etRelationShip");
        phone.waitForTop(SelectRelationActivity.class, 2000);
        phone.tap("妈妈");
        phone.tap("btEnsure");
        phone.waitForTop(UserInfEditActivity.class, 2000);
        phone.tap("etBirthday");
        // Year 1960, month 3, day 15 come back zero-padded as "1960-03-15".
        phone.type("picker_year", "1960");
        phone.type("picker_month", "3");
        phone.type("picker_day", "15");
        phone.tap("picker_ok");
        phone.type("etHeigh", "165");
        phone.type("etWeigh", "60");
        phone.tap("ciHead");
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("me.png");
        phone.waitForTop(UserInfEditActivity.class, 2000);
        assertEquals("女", phone.text("tvSex"));
        assertEquals("B型", phone.text("etBloodType"));
        assertEquals("妈妈", phone.text("etRelationShip"));
        assertEquals("1960-03-15", phone.text("etBirthday"));
        phone.tap("保存");
        phone.waitForTop(MainActivity.class, 5000);

        assertEquals("新名字", cloud.profileOf("13700000001", "name"));
        assertEquals("2", cloud.profileOf("13700000001", "sex"));
        assertEquals("2", cloud.profileOf("13700000001", "blood"));
        assertEquals("1960-03-15", cloud.profileOf("13700000001", "birthday"));
        assertEquals("165", cloud.profileOf("13700000001", "height"));
        assertEquals("60", cloud.profileOf("13700000001", "weight"));
        // A saved head picture leaves a non-empty img field.
        assertFalse(cloud.profileOf("13700000001", "img").isEmpty());
        phone.waitFor("the new name on the More tab", 3000, () -> "新名字".equals(phone.text("tvUsername")));

        phone.launch(); // a restart logs in with the saved user
        phone.waitForTop(MainActivity.class, 10000);
        phone.tap("tvMore");
        assertEquals("新名字", phone.text("tvUsername"));
    }

    @Test
    public void userEditPicksAddressAndSaves() {
        cloud.addUser("13700000002", "pw0002", "地址用户");
        login("13700000002", "pw0002");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class));
        phone.waitFor("the profile", 5000, () -> "地址用户".equals(phone.text("etNickname")));
        phone.tap("etAddress");
        // The returned activity is kept so its result can be read after it finishes.
        CitySelectActivity city = phone.waitForTop(CitySelectActivity.class, 2000);
        phone.tap("广东省");
        phone.tap("深圳市");
        phone.tap("南山区");
        phone.type("etAddressInf", "科技园1号");
        // The header joins the three picked levels in tap order.
        assertEquals("广东省深圳市南山区", phone.text("tvAddressHead"));
        phone.tap("保存");
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // The zone is one code per picked level, in tap order, joined by "##"; the address is the
        // header followed by the typed detail.
        assertEquals("440000##440300##440305", shadowOf(city).getResultIntent().getStringExtra("zone"));
        assertEquals("广东省深圳市南山区科技园1号", shadowOf(city).getResultIntent().getStringExtra("address"));
        phone.waitForTop(UserEditActivity.class, 2000);
        assertEquals("广东省深圳市南山区科技园1号", phone.text("etAddress"));

        phone.type("etNickname", "改过的名字");
        phone.type("etHeigh", "172");
        // This tap sends the edits; the wait watches the server-side name change, and height and
        // city are checked once it has.
        phone.tap("btCancelFamily");
        phone.waitFor("the saved name", 5000, () -> "改过的名字".equals(cloud.profileOf("13700000002", "name")));
        assertEquals("172", cloud.profileOf("13700000002", "height"));
        // The full address text is stored in the city field.
        assertEquals("广东省深圳市南山区科技园1号", cloud.profileOf("13700000002", "city"));
    }

    @Test
    public void aboutProtocolAndTheMoreTabRows() {
        cloud.addUser("13700000003", "pw0003", "关于");
        login("13700000003", "pw0003");
        phone.tap("tvMore");
        // The More tab and the About screen show the version in different formats.
        assertEquals("v1.0", phone.text("tvVersion"));
        phone.tap("llAbout");
        phone.waitForTop(AboutActivity.class, 2000);
        assertEquals("当前版本：1.0", phone.text("tvVersion"));
        assertTrue(phone.text("tvAbstract").startsWith("健康管家为您和家人"));
        phone.back();
        phone.tap("llUserProtocol");
        UserProtocolActivity protocol = phone.waitForTop(UserProtocolActivity.class, 2000);
        WebView web = protocol.findViewById(R.id.wvProtocol);
        // The protocol screen's WebView is expected to have been asked to load a fixed address.
        assertEquals("https://app.example/home/index/agreement", shadowOf(web).getLastLoadedUrl());
        phone.back();
        phone.tap("llKnowledge");
        phone.waitForTop(GlucoseKnowledgeActivity.class, 2000);
        phone.back();
        phone.tap("llDevice");
        // The device row only shows a toast and opens no screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在建设中"));
    }
}
