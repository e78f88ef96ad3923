/*
 * Turns raw sensor bytes and comma-separated text lines into numbers for the test screen.
 * bytesToIntString reads little-endian 32-bit words by reversing each 4-byte group before handing
 * it to the big-endian byteArrayToInt. parserData keeps ECG rows, converts each sample with
 * ecgConvertToMv, runs it through a stateful filter and stamps it with a synthetic time.
 */
package com.prinoro.smart.activity.oblavex.test;

import android.util.Log;
import android.util.Pair;

import com.oblavex.smartdevice.interfaces.ECGFilterService;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class BtUtils {
    public static final String SENSOR_SPP_DATA_MAGIC = "54321";
    public static final int TYPE_HR = 22;
    public static final int TYPE_HRV = 23;
    public static final int TYPE_ECG = 5; //ECG
    public static final int TYPE_PPG_3 = 12; //PPG 3
    public static final int TYPE_PPG_9 = 9;  //PPG 9

    /**
     * Each full group of 4 bytes yields one decimal value, and the values are joined by commas.
     * Leftover bytes short of 4 are dropped, and empty input gives an empty string. Example: bytes
     * 01 02 03 04 05 give "67305985" (0x04030201), and the fifth byte is ignored.
     */
    public static String bytesToIntString(byte[] bytes) {
        String bytesString = new String();
        if (bytes.length > 0) {
            int counter = bytes.length;
            int i = 0;
            boolean isFirst = true;
            while (counter - 4 >= 0) {
                int value = byteArrayToInt(new byte[]{bytes[i + 3], bytes[i + 2], bytes[i + 1], bytes[i]});
                i += 4;
                counter -= 4;
                if (!isFirst) {
                    bytesString += ",";
                }
                isFirst = false;
                bytesString += Integer.toString(value);
            }
        }
        return bytesString;
    }

    /**
     * Needs at least 4 bytes and treats b[0] as most significant. The 0xFF mask stops negative
     * bytes from sign-extending, but a top byte of 0xFF still lands in the sign bit, so FF 00 00
     * 00 gives -16777216.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    public static float ecgConvertToMv(int value) {
        final int accuracy = 23;
        final int encodingBit = accuracy - 1;
        float lsb = (float) (4.0 / Math.pow(2.0, (double) accuracy));
        int code = value;
        // 23-bit two's complement: codes from 2^22 up become negative, so 8388607 gives -1. With lsb
        // = 4/2^23, the code 2097152 gives 1.0 before the ×1000/6 scaling, about 166.67.
        if (code >= Math.pow(2.0, (double) encodingBit)) {
            code = (int) (code - Math.pow(2.0, (double) accuracy));
        }

        return code * lsb *1000f/6f;
    }

    public static Observable<Pair<Integer, String>> parserData(Observable<String> data){
        return Observable.create(new Observable.OnSubscribe<Pair<Integer, String>>() {
            @Override
            public void call(Subscriber<? super Pair<Integer, String>> subscriber) {
                Subscription subscription = data.subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(String s) {
                        // Field 1 holds the type. A line with no comma or a non-numeric type makes
                        // the index or parseInt throw here. Rows of any type other than TYPE_ECG
                        // produce no output.
                        String[] valueArray = s.split(",");
                        int type = Integer.parseInt(valueArray[1]);
                        if (type == TYPE_ECG) { //ECG

                            // An ECG row with 12 or more fields yields three samples, taken from
                            // fields 3, 7 and 11. Shorter rows are only logged.
                            if (valueArray.length >= 12) {
                                subscriber.onNext(new Pair<Integer, String>(type, valueArray[3]));
                                subscriber.onNext(new Pair<Integer, String>(type, valueArray[7]));
                                subscriber.onNext(new Pair<Integer, String>(type, valueArray[11]));
                            }else{
                                Log.v("btdata.error",s);
                            }
                        }
                    }
                });
                // Ties the upstream subscription to the downstream one, so unsubscribing from the
                // result also stops reading the source.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        subscription.unsubscribe();
                    }
                }));
            }
        }).map(new Func1<Pair<Integer, String>, Pair<Integer, String>>() {
            // This function object is built once per parserData call. Its timestamp and filter
            // state therefore carry over from sample to sample and are shared by every subscriber
            // of the returned stream.
            private long ecgTimeStamp = 0;
            private ECGFilterService ecgFilterService = new ECGFilterService();
            @Override
            public Pair<Integer, String> call(Pair<Integer, String> parm) { //for filter
                if(parm.first!=TYPE_ECG){
                    return parm;
                }

                // Timestamps start from the wall clock at the first ECG sample and then advance a
                // fixed 8 ms per sample (1000/125 in integer math). They follow the sample count,
                // not the arrival time: the first sample gets T+8 and the next T+16.
                if (ecgTimeStamp == 0){
                    ecgTimeStamp = System.currentTimeMillis();
                }

                float mv = ecgConvertToMv(Integer.parseInt(parm.second));
                float filterValue = ecgFilterService.filter(mv);
                ecgTimeStamp+=1000/125;//125HZ
                // The output has the form "filtered,timestamp", which the consumer splits back
                // apart.
                return new Pair<Integer, String>(parm.first,filterValue+","+ecgTimeStamp);
            }
        }).onBackpressureBuffer();
    }
}
