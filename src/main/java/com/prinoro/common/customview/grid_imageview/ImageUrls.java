package com.prinoro.common.customview.grid_imageview;

import com.prinoro.core.net.beans.PArchieveList;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture addresses of one health record, in its order.
 */
public class ImageUrls {
    private final List<String> imageUrls = new ArrayList<String>();

    public void setImageUrlsByArchieve(List<PArchieveList.ImgUrl> imgList) {
        imageUrls.clear();
        for (PArchieveList.ImgUrl url : imgList) {
            imageUrls.add(url.record_img_url);
        }
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
