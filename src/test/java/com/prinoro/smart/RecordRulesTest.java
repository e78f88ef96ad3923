/*
 * Checks how list beans merge pages: PArchieveList.join and PKnowledgeList.joinNext each append a
 * page's items to an accumulating bean and take that page's index and count. The archive case also
 * checks that each picture name gets the page's img_url prefix exactly once, even after a later
 * page is joined.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.core.net.beans.PKnowledgeList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class RecordRulesTest extends AppTest {
    /**
     * Builds a page holding one record whose only picture is a bare name, with img_url as the
     * address prefix.
     */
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
        // Two pages of one article each give two items, while pageIndex moves to 2 of 3.
        assertEquals(2, knowledge.list.size());
    }
}
