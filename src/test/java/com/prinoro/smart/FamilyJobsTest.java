/*
 * Drives the family flows through MainActivity's family tab and the family screens against the
 * Cloud. These cover creating a family with the user as head, renaming and dissolving it, adding a
 * member by relation and SMS code, the ten-member limit and the head-only rule, a member's
 * history, edit and unbinding, and the family care charts. Assertions read both screen texts and
 * cloud.familyOf, whose entries are "name:relation" with the head at 0. createFamily and addMember
 * hold the shared UI sequences and each ends back on MainActivity.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinoro.smart.activity.FamilyAddMemberEditActivity;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.activity.FamilyCreateActivity;
import com.prinoro.smart.activity.FamilyEditActivity;
import com.prinoro.smart.activity.FamilyMemberActivity;
import com.prinoro.smart.activity.FamilyMemberAddFirstActivity;
import com.prinoro.smart.activity.FamilyMemberAddSelectRelationActivity;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.MemberEditActivity;
import com.prinoro.smart.activity.OcuMemberDataActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class FamilyJobsTest extends AppTest {
    /**
     * Needs a user with no family, since btFamilyCommand shows only on the empty panel. It
     * finishes once tvRelationShipOut is shown and equals the new name.
     */
    private void createFamily(String name) {
        phone.tap("tvFamily");
        phone.waitFor("the empty family panel", 5000, () -> phone.shows("btFamilyCommand"));
        phone.tap("btFamilyCommand");
        phone.waitForTop(FamilyCreateActivity.class, 2000);
        phone.type("etFamilyName", name);
        phone.tap("建立");
        phone.waitForTop(MainActivity.class, 5000);
        phone.waitFor("the family", 5000, () -> phone.shows("tvRelationShipOut") && name.equals(phone.text("tvRelationShipOut")));
    }

    private void addMember(String relation, String phoneNumber, String name) {
        phone.tap("tvAddMember");
        phone.waitForTop(FamilyMemberAddSelectRelationActivity.class, 2000);
        // relation is the visible text tapped in the relation list, and the edit screen must show
        // the same text in etRelationShip.
        phone.tap(relation);
        phone.tap("btEnsure");
        phone.waitForTop(FamilyMemberAddFirstActivity.class, 2000);
        phone.type("etMemberPhone", phoneNumber);
        phone.tap("btSendValid");
        // The code goes to the member's number and is read back from the cloud.
        phone.waitFor("the code", 5000, () -> cloud.lastCode(phoneNumber) != null);
        phone.type("etValid", cloud.lastCode(phoneNumber));
        phone.tap("btEnsure");
        // btEditUserInf appearing marks the member as joined; the profile is filled in after that.
        phone.waitFor("the member joined", 5000, () -> phone.shows("btEditUserInf"));
        phone.tap("btEditUserInf");
        phone.waitForTop(FamilyAddMemberEditActivity.class, 2000);
        assertEquals(relation, phone.text("etRelationShip"));
        phone.type("etName", name);
        // Height is fixed at 170 for every member added here.
        phone.type("etHeigh", "170");
        phone.tap("保存");
        phone.waitForTop(MainActivity.class, 5000);
    }

    @Test
    public void noFamilyThenCreateOneWithTheUserAsHead() {
        cloud.addUser("13600000001", "pw0001", "户主");
        login("13600000001", "pw0001");
        createFamily("幸福一家");
        assertEquals("户主", phone.text("tvMaster"));
        // One member with room for nine more, so the limit of ten includes the head.
        assertEquals("家庭成员1人，还可添加9人", phone.text("tvRemain"));
        assertEquals(Collections.singletonList("户主:0"), cloud.familyOf("13600000001"));
    }

    @Test
    public void editThenDissolveTheFamily() {
        cloud.addUser("13600000002", "pw0002", "户主二");
        login("13600000002", "pw0002");
        createFamily("旧名");
        phone.tap("tvHome");
        phone.tap("tvFamily"); // the tab's title gets its edit button when the view is made for the head
        phone.waitFor("the edit button", 5000, () -> phone.shows("编辑"));
        phone.tap("编辑");
        phone.waitForTop(FamilyEditActivity.class, 2000);
        phone.type("etFamilyName", "新名");
        phone.tap("保存");
        phone.waitForTop(MainActivity.class, 5000);
        phone.waitFor("the new name", 5000, () -> "新名".equals(phone.text("tvRelationShipOut")));

        phone.tap("编辑");
        phone.waitForTop(FamilyEditActivity.class, 2000);
        phone.tap("btCancelFamily");
        // "解散" confirms the dissolve asked for by btCancelFamily.
        phone.tap("解散");
        phone.waitForTop(MainActivity.class, 5000);
        phone.waitFor("the empty panel", 5000, () -> phone.shows("btFamilyCommand"));
        // Dissolving must empty the family on the cloud, not only on screen.
        assertTrue(cloud.familyOf("13600000002").isEmpty());
    }

    @Test
    public void headAddsMemberThatShowsOnTheTab() {
        cloud.addUser("13600000003", "pw0003", "妈妈甲");
        login("13600000003", "pw0003");
        createFamily("甲家");
        addMember("爸爸", "13600000013", "爸爸甲");
        phone.waitFor("the new member", 5000, () -> phone.shows("爸爸甲"));
        assertEquals("家庭成员2人，还可添加8人", phone.text("tvRemain"));
        // The head stays first at 0, and the added father carries relation 1.
        assertEquals(Arrays.asList("妈妈甲:0", "爸爸甲:1"), cloud.familyOf("13600000003"));
    }

    @Test
    public void onlyTheHeadAddsAndAtMostTenMembers() throws Exception {
        cloud.addUser("13600000004", "pw0004", "家长");
        login("13600000004", "pw0004");
        createFamily("大家庭");
        for (int i = 1; i <= 9; i++) {
            // Nine members, numbers 13600000091 to 13600000099 with relation "11", are joined on
            // the cloud directly, filling the family to ten with the head.
            cloud.joinFamily("13600000004", "1360000009" + i, "成员" + i, "11");
        }
        // Leaving the tab and coming back makes it show the new count.
        phone.tap("tvHome");
        phone.tap("tvFamily");
        phone.waitFor("ten members", 5000, () -> "家庭成员10人，还可添加0人".equals(phone.text("tvRemain")));
        phone.tap("tvAddMember");
        // At ten members the add tap only shows a toast and stays on MainActivity.
        assertEquals("一个家庭最多只能新增10个成员", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MainActivity);

        // The first joined member gets a password so it can log in once the head has logged out.
        cloud.setPassword("13600000091", "pw0091");
        phone.tap("tvMore");
        phone.tap("ciHead");
        phone.tap("tvLogout");
        phone.tap("退出用户");
        login("13600000091", "pw0091");
        phone.tap("tvFamily");
        phone.waitFor("the family", 5000, () -> "大家庭".equals(phone.text("tvRelationShipOut")));
        phone.tap("tvAddMember");
        // A member who is not the head is refused with the head-only toast.
        assertEquals("你不是家长，不能添加家庭成员。请联系家长来添加成员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberDetailWithHistoryThenEditAndUnbind() throws Exception {
        cloud.addUser("13600000005", "pw0005", "家长五");
        login("13600000005", "pw0005");
        createFamily("五家");
        cloud.joinFamily("13600000005", "13600000015", "奶奶五", "4");
        phone.tap("tvHome");
        phone.tap("tvFamily");
        phone.waitFor("the member", 5000, () -> phone.shows("奶奶五"));
        phone.tap("奶奶五");
        phone.waitForTop(FamilyMemberActivity.class, 2000);
        phone.waitFor("no history yet", 5000, () -> phone.shows("暂无测量记录"));
        phone.back();

        // A reading of type "2" is added on the cloud after the first visit, so reopening the
        // member must list it in place of 暂无测量记录.
        cloud.addReading("13600000015", "2", "150,95", "");
        phone.tap("奶奶五");
        phone.waitForTop(FamilyMemberActivity.class, 2000);
        phone.waitFor("the reading", 5000, () -> phone.shows("lvMeasureHistory") && !phone.shows("暂无测量记录"));
        phone.tap("编辑");
        phone.waitForTop(MemberEditActivity.class, 2000);
        // The member joined with relation "4" is shown as 奶奶 on the edit screen.
        assertEquals("奶奶", phone.text("etRelationShip"));
        phone.type("etWeigh", "55");
        phone.tap("保存");
        // The save is checked through the cloud's weight field for the member.
        phone.waitFor("saved", 5000, () -> "55".equals(cloud.profileOf("13600000015", "weight")));
        assertEquals(Arrays.asList("家长五:0", "奶奶五:4"), cloud.familyOf("13600000005"));

        // The edit screen is reopened only if saving has left it.
        if (!(phone.top() instanceof MemberEditActivity)) {
            phone.tap("编辑");
            phone.waitForTop(MemberEditActivity.class, 2000);
        }
        phone.tap("btCancelFamily");
        // "解除" confirms the unbinding; the member must then vanish from both the tab and the
        // cloud.
        phone.tap("解除");
        phone.waitForTop(MainActivity.class, 5000);
        phone.waitFor("the member gone", 5000, () -> !phone.shows("奶奶五"));
        assertEquals(Collections.singletonList("家长五:0"), cloud.familyOf("13600000005"));
    }

    @Test
    public void familyCareListsMembersAndOpensTheirCharts() throws Exception {
        cloud.addUser("13600000006", "pw0006", "家长六");
        login("13600000006", "pw0006");
        createFamily("六家");
        cloud.joinFamily("13600000006", "13600000016", "爷爷六", "3");
        cloud.addReading("13600000016", "2", "135,85", "");
        // A second reading, of type "1" with five comma-separated values, gives the glucose switch
        // something to chart.
        cloud.addReading("13600000016", "1", "5.6,72,140,300,97", "1");
        // FamilyCareActivity is opened after the readings exist, so they are on the cloud before
        // its first screen.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), FamilyCareActivity.class));
        phone.waitFor("the members", 5000, () -> phone.shows("爷爷六"));
        phone.tap("爷爷六");
        phone.waitForTop(OcuMemberDataActivity.class, 2000);
        // A tvFigure with a non-zero width is taken to mean the chart has been laid out.
        phone.waitFor("the pressure chart", 5000, () -> phone.find("tvFigure").getWidth() > 0);
        phone.tap("tvSwitchGlucose");
        // After the switch, the chart view is looked up again by R.id on the top activity and must
        // also have a width.
        phone.waitFor("the glucose chart", 5000, () -> phone.top().findViewById(R.id.tvFigure).getWidth() > 0);
    }
}
