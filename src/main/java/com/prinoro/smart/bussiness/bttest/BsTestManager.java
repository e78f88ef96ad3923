/*
 * Provides one lazily created shared manager plus constants: three float midpoints for morning,
 * afternoon and night, and three integer test-type codes, 1 to 3, for before dinner, after dinner
 * and before sleep.
 */
package com.prinoro.smart.bussiness.bttest;

import com.prinoro.common.customview.datagraphview.DataRead;

public class BsTestManager{

    private static BsTestManager instance;

    public static final float MIDDLE_MORNING = 10.0f;
    public static final float MIDDLE_AFTERNOON = 15.0f;
    public static final float MIDDLE_NIGHT = 20.0f;

    public static final int TYPE_TEST_BEFORE_DINNER = 1;
    public static final int TYPE_TEST_AFTER_DINNER = 2;
    public static final int TYPE_TEST_BEFORE_SLEEP = 3;

    /**
     * Static getter for the shared BsTestManager instance.
     */
    public static BsTestManager getInstance(){
        // The instance is built on the first call and reused by every later call.
        if(instance == null){
            instance = new BsTestManager();
        }
        return instance;
    }

    public void reserveDataRead(DataRead dataRead){


    }

}
