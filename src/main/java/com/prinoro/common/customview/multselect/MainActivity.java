/*
 * Builds a demo screen. It reads the raw department JSON, parses it with fastjson into ProCate and
 * copies each department and its children into ClassfiyBean objects. It then shows a
 * ClassfiySeletView under a text line that each choice updates. Only the key and name are copied,
 * so id and count stay unset and no counts appear in the right list.
 */
package com.prinoro.common.customview.multselect;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinoro.common.customview.multselect.tools.MySSQTool;
import com.prinoro.smart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Try-out screen of the two-level chooser over the department list: the chosen department shows
 * above it.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProCate pc = JSON.parseObject(MySSQTool.getStringFromRaw(this, R.raw.hospital), ProCate.class);
        List<ClassfiyBean> beans = new ArrayList<ClassfiyBean>();
        for (ProCate.CatesBean c : pc.getCates()) {
            ClassfiyBean b = new ClassfiyBean();
            b.setBeanID(c.getCateid());
            b.setName(c.getCatename());
            List<ClassfiyBean.ChildClassfiyBean> children = new ArrayList<ClassfiyBean.ChildClassfiyBean>();
            // getChildren is iterated without a check, so every department in the file needs a
            // children array, or this throws NullPointerException.
            for (ProCate.CatesBean.ChildrenBean ch : c.getChildren()) {
                ClassfiyBean.ChildClassfiyBean cc = new ClassfiyBean.ChildClassfiyBean();
                cc.setBeanID(ch.getCateid());
                cc.setName(ch.getCatename());
                children.add(cc);
            }
            b.setChildClassfiyBeanList(children);
            beans.add(b);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView chosen = new TextView(this);
        chosen.setTextSize(18);
        chosen.setPadding(24, 24, 24, 24);
        chosen.setText("请选择科室");
        root.addView(chosen);
        ClassfiySeletView view = new ClassfiySeletView(this, beans, "");
        view.setOnSelectListener(new ClassfiySeletView.OnSelectListener() {
            @Override
            public void onSelect(ClassfiyBean bean, ClassfiyBean.ChildClassfiyBean child) {
                chosen.setText(bean.name + " / " + child.name);
            }
        });
        // Height 0 with weight 1 gives the chooser all the height left below the text line.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
