package com.prinoro.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.prinoro.common.customview.image_selector.ImageSelectorActivity;
import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.core.net.beans.PKnowledgeList;
import com.prinoro.smart.activity.ArchieveAddActivity;
import com.prinoro.smart.activity.LoginActivity;
import com.prinoro.smart.adapter.GridImageAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RecordRulesTest extends AppTest {
    private static PArchieveList archives(int index, int count, String picture) {
        PArchieveList p = new PArchieveList();
        p.pageIndex = index;
        p.pageCount = count;
        p.img_url = "http://files/";
        PArchieveList.Archieve a = new PArchieveList.Archieve();
        a.imgList = new ArrayList<>(Collections.singletonList(new PArchieveList.ImgUrl(picture)));
        p.list = new ArrayList<>(Collections.singletonList(a));
        return p;
    }

    private static PKnowledgeList articles(int index, int count) {
        PKnowledgeList p = new PKnowledgeList();
        p.pageIndex = index;
        p.pageCount = count;
        p.list = new ArrayList<>(Collections.singletonList(new PKnowledgeList.Knowledge()));
        return p;
    }

    @Test
    public void pagesJoinKeepingTheirPlaceAndAddressingEachPictureOnce() {
        PArchieveList records = new PArchieveList();
        records.join(archives(1, 2, "a.jpg"));
        records.join(archives(2, 2, "b.jpg"));
        assertEquals(2, records.pageIndex);
        assertEquals(2, records.pageCount);
        assertEquals("http://files/a.jpg", records.list.get(0).imgList.get(0).record_img_url);
        assertEquals("http://files/b.jpg", records.list.get(1).imgList.get(0).record_img_url);

        PKnowledgeList knowledge = new PKnowledgeList();
        knowledge.joinNext(articles(1, 3));
        knowledge.joinNext(articles(2, 3));
        assertEquals(2, knowledge.pageIndex);
        assertEquals(3, knowledge.pageCount);
        assertEquals(2, knowledge.list.size());
    }

    @Test
    public void aRecordTakesTwentyPicturesCountedBesideTheAddCell() throws Exception {
        picture("p1.png");
        picture("p2.png");
        picture("p3.png");
        GridImageAdapter grid = new GridImageAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("x", "y"));
        assertEquals(3, grid.getCount());
        assertNull(grid.getItem(2));

        phone.launch();
        phone.waitForTop(LoginActivity.class, 5000);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ArchieveAddActivity.class));
        phone.tap("tvPhotoAdd");
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("p1.png");
        phone.tap("p2.png");
        phone.tap("确定(2/20)");
        phone.waitForTop(ArchieveAddActivity.class, 2000);
        assertEquals("2/20", phone.text("tvPhotoAdd"));

        GridView cells = (GridView) phone.find("gvImages");
        phone.tap(cells.getChildAt(2).findViewById(R.id.ivImage)); // the add cell
        phone.waitForTop(ImageSelectorActivity.class, 2000);
        phone.tap("p3.png");
        phone.tap("确定(1/18)");
        phone.waitForTop(ArchieveAddActivity.class, 2000);
        assertEquals("3/20", phone.text("tvPhotoAdd"));

        View firstDelete = ((GridView) phone.find("gvImages")).getChildAt(0).findViewById(R.id.ivDel);
        phone.tap(firstDelete);
        assertEquals("2/20", phone.text("tvPhotoAdd"));
    }
}
