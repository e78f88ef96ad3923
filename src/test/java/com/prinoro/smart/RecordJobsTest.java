/*
 * Drives the health-record screens end to end through the phone and cloud helpers inherited from
 * AppTest. The tests create a record with two pictures, browse one picture, save it to the gallery
 * and delete the record. They also check that the alternate add screen refuses to save without a
 * picture, and they page the record list up and down. Each test seeds the cloud with a user, and
 * sometimes records, before logging in. The picture(...) calls come before the selector opens, and
 * the test then taps those names in it. Waits poll the screen until a timeout instead of sleeping
 * for a fixed time.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.prinoro.common.customview.image_selector.ImageSelectorActivity;
import com.prinoro.common.customview.photobrower.ui.ImageBrowseActivity;
import com.prinoro.smart.activity.ArchieveAddActivity;
import com.prinoro.smart.activity.ArchieveAddNewActivity;
import com.prinoro.smart.activity.ArchieveDetailActivity;
import com.prinoro.smart.activity.ArchieveListActivity;
import com.prinoro.smart.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class RecordJobsTest extends AppTest {
    /**
     * Callers must add the user to the cloud first, because login uses these credentials before
     * the home tile opens the list.
     */
    private void openRecords(String phoneNumber, String password) {
        login(phoneNumber, password);
        phone.tap("tvArchieve");
        phone.waitForTop(ArchieveListActivity.class, 2000);
    }

    @Test
    public void addARecordWithPicturesBrowseAndSaveOneThenDeleteTheRecord() throws Exception {
        picture("lab1.png");
        picture("lab2.png");
        cloud.addUser("13900000001", "pw0001", "钱一");
        openRecords("13900000001", "pw0001");
        // A new account shows the empty-list message, so any row seen later comes from this test.
        phone.waitFor("no records", 5000, () -> phone.shows("暂无健康档案"));

        phone.tap("新增");
        phone.waitForTop(ArchieveAddActivity.class, 2000);
        phone.type("etName", "血常规");
        phone.type("etArchieveOrganize", "市医院检验科");
        phone.type("etArchieveKind", "血液");
        phone.type("etArchieveStatus", "各项正常");
        phone.tap("tvPhotoAdd");
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("lab1.png");
        // The confirm label counts picks against the limit: one of 20 on the first pick.
        phone.tap("确定(1/20)");
        phone.waitForTop(ArchieveAddActivity.class, 2000);
        GridView cells = (GridView) phone.find("gvImages");
        phone.tap(cells.getChildAt(1).findViewById(R.id.ivImage)); // the add cell beside the picture
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("lab2.png");
        // One slot is taken, so the limit drops to 19; after this pick tvPhotoAdd reads 2/20.
        phone.tap("确定(1/19)");
        phone.waitForTop(ArchieveAddActivity.class, 2000);
        assertEquals("2/20", phone.text("tvPhotoAdd"));
        phone.tap("保存");
        phone.waitForTop(ArchieveListActivity.class, 5000);
        phone.waitFor("the new record", 5000, () -> phone.shows("血常规"));

        phone.tap("血常规");
        phone.waitForTop(ArchieveDetailActivity.class, 2000);
        assertEquals("市医院检验科", phone.text("tvOrganize"));
        assertTrue(phone.shows("图片2"));
        phone.tap("图片2");
        // waitForTop returns the activity it waited for, which lets the test read the pager's
        // position directly.
        ImageBrowseActivity browser = phone.waitForTop(ImageBrowseActivity.class, 2000);
        ViewPager pager = browser.findViewById(R.id.viewPager);
        // Tapping the second thumbnail opens the browser at index 1; swiping right moves it back
        // to index 0.
        assertEquals(1, pager.getCurrentItem());
        phone.swipe("viewPager", "right");
        phone.waitFor("the first picture", 2000, () -> pager.getCurrentItem() == 0);
        phone.tap("保存图片");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "health");
        // list() returns null while the folder is missing, so the null check comes before counting
        // exactly one saved file.
        phone.waitFor("the picture in the gallery", 5000, () -> saved.list() != null && saved.list().length == 1);
        phone.back();

        // Back closes the browser and returns to the detail page, which holds the delete button.
        phone.waitForTop(ArchieveDetailActivity.class, 2000);
        phone.tap("删除");
        phone.waitForTop(ArchieveListActivity.class, 5000);
        phone.waitFor("no records", 5000, () -> phone.shows("暂无健康档案"));
    }

    @Test
    public void theRecyclerVariantWantsAPictureThenSavesTheRecord() throws Exception {
        picture("scan.png");
        cloud.addUser("13900000003", "pw0003", "钱三");
        login("13900000003", "pw0003");
        // No tile leads here, so the screen is started directly by intent.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ArchieveAddNewActivity.class));
        phone.type("etName", "胸片");
        phone.tap("保存");
        // A save without pictures is refused with a toast, and the screen stays open.
        assertEquals("你还没添加健康档案图片呢", ShadowToast.getTextOfLatestToast());
        phone.tap("添加图片");
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("scan.png");
        // This selector allows 9 pictures instead of 20.
        phone.tap("确定(1/9)");
        phone.waitForTop(ArchieveAddNewActivity.class, 2000);
        phone.tap("保存");
        // A successful save lands on the main screen, not the list, so the list is opened from its
        // tile to find the record.
        phone.waitForTop(MainActivity.class, 5000);
        phone.tap("tvArchieve");
        phone.waitForTop(ArchieveListActivity.class, 2000);
        phone.waitFor("the record", 5000, () -> phone.shows("胸片"));
    }

    /**
     * Read anew on each call, because the adapter grows as pages load.
     */
    private int rows() {
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) phone.find("lvArchieve");
        return list.getRefreshableView().getAdapter().getCount() - 2; // less the pull indicators' rows
    }

    @Test
    public void pagesLoadByPullingUpUntilThereAreNoMoreAndPullingDownReloads() {
        cloud.addUser("13900000002", "pw0002", "钱二");
        // Gives twelve records with dates from the 11th to the 22nd, enough to need more than one
        // page.
        for (int i = 1; i <= 12; i++) {
            cloud.addArchive("13900000002", "档案" + i, "2026-01-" + (10 + i));
        }
        openRecords("13900000002", "pw0002");
        // The first page is recognized by 档案12, the record with the latest date.
        phone.waitFor("the first page", 5000, () -> phone.shows("档案12"));
        // Each pull-up may load a page; the 8-try cap with 1.5 s pumps makes a stalled load fail
        // at the assert instead of looping.
        for (int i = 0; i < 8 && rows() < 12; i++) {
            phone.swipe("lvArchieve", "up");
            phone.pump(1500);
        }
        assertEquals(12, rows());
        // With all 12 loaded, a further pull shows the no-more toast and adds no rows.
        for (int i = 0; i < 8 && !"没有更多档案".equals(ShadowToast.getTextOfLatestToast()); i++) {
            phone.swipe("lvArchieve", "up");
            phone.pump(1500);
        }
        assertEquals("没有更多档案", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows());

        // Pull-down reloads from the first page, so the count falls from 12 back to 10: here pages
        // hold 10 and 2 rows.
        for (int i = 0; i < 8 && rows() != 10; i++) {
            phone.swipe("lvArchieve", "down");
            phone.pump(1500);
        }
        assertEquals(10, rows());
    }
}
