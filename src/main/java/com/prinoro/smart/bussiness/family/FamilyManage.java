/*
 * Keeps the app-wide state of the current user's family: family id, detail record, member list,
 * the current uid and the id of the member with uf_type "2". getInstance creates the single
 * instance on first use and loads relationship labels from resources. The setters fill the state
 * after login, and the other methods read it or edit members in place. setUid must run before isMe
 * or isFamilyOrder, because both compare against uid. The class also turns codes and birth dates
 * into display text.
 */
package com.prinoro.smart.bussiness.family;

import android.content.Context;
import android.text.TextUtils;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.beans.RAddMemberInf;
import com.prinoro.smart.R;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FamilyManage {
    static FamilyManage instance;
    String familyId;
    PFamilyDetail mFamilyDetail;
    List<PLogin.Member> familyMemberList;
    static String[] relationShip;
    String uid;
    String orderId;

    /**
     * Lazy and unsynchronized; the static init(Context) runs only on the call that creates the
     * instance.
     */
    public static FamilyManage getInstance() {
        if (instance == null) {
            instance = new FamilyManage();
            init(OcuHealthApplication.getContext());//初始化关系信息
        }
        return instance;
    }

    /**
     * Instance reset, separate from the static init(Context) that loads labels. getInstance does
     * not call it, so mFamilyDetail stays null until this, cancelFamily or setmFamilyDetail runs.
     */
    public void init() {
        mFamilyDetail = new PFamilyDetail();
        familyMemberList=new ArrayList<>();
    }

    /**
     * Quitting as the current user clears the whole family. For another member, the first entry
     * with that u_uid is removed from the detail list and then from the member list. When the
     * detail or its list is missing, the method returns before touching the member list.
     */
    public void quitFamily(String memberId) {
        if (isMe(memberId)) {
            cancelFamily();
        } else if(!TextUtils.isEmpty(memberId)){
            if (mFamilyDetail != null && mFamilyDetail.list != null) {
                for (int i = 0; i < mFamilyDetail.list.size(); i++) {
                    if (mFamilyDetail.list.get(i).u_uid.equals(memberId)) {
                        mFamilyDetail.list.remove(i);
                        break;
                    }
                }
            } else {
                return;
            }
            for (int i = 0; i < familyMemberList.size(); i++) {
                if (familyMemberList.get(i).u_uid.equals(memberId)) {
                    familyMemberList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Leaves uid and orderId as they are.
     */
    public void cancelFamily() {
        familyId = "";
        mFamilyDetail = new PFamilyDetail();
        familyMemberList=new ArrayList<>();
    }

    /**
     * 家庭中心修改之后，把它改了
     */
    public void renewFamily(String name, String img) {
        // Null or empty arguments leave the matching field unchanged; mFamilyDetail must already
        // be set.
        if (!TextUtils.isEmpty(name)) {
            mFamilyDetail.uf_name = name;
        }

        if (!TextUtils.isEmpty(img)) {
            mFamilyDetail.familyImg = img;
        }
    }

    /**
     * Returns the first entry whose u_uid matches. Returns null when nothing matches or the detail
     * or its list is missing.
     */
    public PFamilyDetail.FamilyMemberBean getMember(String uid) {
        if (mFamilyDetail != null && mFamilyDetail.list != null) {
            PFamilyDetail.FamilyMemberBean member = null;
            for (int i = 0; i < mFamilyDetail.list.size(); i++) {
                if (mFamilyDetail.list.get(i).u_uid.equals(uid)) {
                    member = mFamilyDetail.list.get(i);
                    break;
                }
            }
            return member;
        } else {
            return null;
        }
    }

    /**
     * 修改家庭成员
     */
    public void renewMember(RAddMemberInf member) {
        // Looks up the entry by member.uid and updates it in place through setWithRAddMemberInf;
        // nothing changes if no entry matches.
        if (mFamilyDetail != null && mFamilyDetail.list != null) {
            PFamilyDetail.FamilyMemberBean memberBean = null;
            for (int i = 0; i < mFamilyDetail.list.size(); i++) {
                if (mFamilyDetail.list.get(i).u_uid.equals(member.uid)) {
                    memberBean = mFamilyDetail.list.get(i);
                    break;
                }
            }

            if (memberBean != null) {
                memberBean.setWithRAddMemberInf(member);
            }
        }
    }

    public boolean isFamilyOrder() {
        // An unset orderId is filled from the first list entry with uf_type "2" and then reused on
        // later calls. mFamilyDetail.list must be non-null on this path.
        if (TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < mFamilyDetail.list.size(); i++) {
                if ("2".equals(mFamilyDetail.list.get(i).uf_type)) {
                    orderId = mFamilyDetail.list.get(i).u_uid;
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(orderId)) {
            if (orderId.equals(uid)) {
                return true;
            } else {
                return false;
            }
        } else {
            // 没有群首
            return false;
        }
    }

    public boolean isMe(String uid) {
        return this.uid.equals(uid);
    }

    public void setmFamilyDetail(PFamilyDetail mFamilyDetail) {
        // familyId and orderId come from the passed detail. The field then holds a new
        // PFamilyDetail filled through checkIn, not the passed object. A null argument clears the
        // detail and id but keeps orderId and the member list.
        if (mFamilyDetail != null) {
            this.mFamilyDetail = mFamilyDetail;
            familyId = mFamilyDetail.user_family_id;
            orderId = this.mFamilyDetail.u_uid;
            this.mFamilyDetail = new PFamilyDetail();
            this.mFamilyDetail.checkIn(mFamilyDetail);
        } else {//清空
            this.mFamilyDetail = new PFamilyDetail();
            familyId = "";
        }
    }

    public String getFamilyId() {
        return familyId;
    }

    public PFamilyDetail getFamilyDetail() {
        return mFamilyDetail;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
        // the family care screen opens the current family kept under curFamilyId
        SharePreferenceManager.getInstance().saveCurFamilyId(OcuHealthApplication.getContext(), familyId);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getUid() {
        return uid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFamilyMemberList(List<PLogin.Member> familyMemberList) {
        this.familyMemberList = familyMemberList;
    }
    public List<PLogin.Member> getFamilyMemberList() {
        return familyMemberList;
    }

    /**
     * Any index at or past the end gives the last label; with ten labels, index 12 gives element
     * 9. The labels are loaded by getInstance.
     */
    public String getRelationShip(int index) {
        if (index < relationShip.length) {
            return relationShip[index];
        } else {
            return relationShip[relationShip.length - 1];
        }
    }

    public String[] getAllRelationShip() {
        return relationShip;
    }

    private static void init(Context context) {
        relationShip = context.getResources().getStringArray(R.array.family_relation_ship);
    }

    public String getBloodType(String type) {
        int type_i = 0;
        try {
            // Non-numeric or null input throws NumberFormatException here, so type_i stays 0 and
            // the result is the unknown label.
            type_i = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String ret = "";
        // The codes 0 to 4 match the indices of getBloodTypes, so a code can index that array
        // directly. Codes outside that range map to the unknown label.
        switch (type_i) {
            case 0:
                ret = "未知";
                break;
            case 1:
                ret = "A";
                break;
            case 2:
                ret = "B";
                break;
            case 3:
                ret = "O";
                break;
            case 4:
                ret = "AB";
                break;
            default:
                ret = "未知";
                break;
        }
        return ret;
    }

    public String[] getBloodTypes() {
        // A new array on each call, so callers may change it without affecting others.
        String[] bloodTypes = {"未知", "A", "B", "O", "AB"};
        return bloodTypes;
    }


    public int getAge(String birth) {
        long birthdate = DateUtils.getTimeFromeFormatDateYMD(birth);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(birthdate);
        int birYear = cal.get(Calendar.YEAR);
        // Only calendar years are compared, not month and day: someone born in December and asked
        // about in the following January gets 1.
        int age = year - birYear;
        return age;
    }

    public  String getAstro(String birth) {
        long birthdate = DateUtils.getTimeFromeFormatDateYMD(birth);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthdate);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Index 0 is the sign that spans the turn of the year, so each index is the month its sign
        // starts in, modulo 12.
        String[] constellationArr = new String[] { "魔羯座", "水瓶座", "双鱼座", "牡羊座",
                "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
                "天蝎座", "射手座" };
        // Entry k is the start day of the sign beginning in month k; entry 0 serves December,
        // since 12 % 12 is 0. December 10 is below 22 and gives index 11, while December 25 gives
        // 12, which is wrapped below.
        int[] constellationEdgeDay = new int[] { 22, 20, 19, 21, 21, 21, 22,
                23, 23, 23, 23, 22 };
        // Starts at the sign beginning in this month. Days before edge[month % 12] belong to the
        // previous one: January 10 is below 20, giving index 0, and January 25 gives 1.
        int index = month;
        // 所查询日期在分隔日的之前，索引-1，否则不变
        if (day < constellationEdgeDay[index % constellationEdgeDay.length]) {
            index = index-1;
        }
        // 十二月下旬回到魔羯座
        if (index >= constellationArr.length) {
            index = 0;
        }
        // 返回索引指向的星座string
        return constellationArr[index];
    }
}
