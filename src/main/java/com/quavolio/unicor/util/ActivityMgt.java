package com.quavolio.unicor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMgt { // 엑티비티 관리 클래스

    /**
     * Created lazily on the first getInstance call.
     */
    private static ActivityMgt instance;
    private List<Activity> activities = null; // 엑티비티 리스트

    private ActivityMgt() { // private 으로 선언하여 디폴트 생성자 호출 제외
        activities = new ArrayList<>();
    }

    public static ActivityMgt getInstance() {
        if (instance == null) {
            instance = new ActivityMgt();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * Returns the live list, so changes made by callers affect this registry.
     */
    public List<Activity> getList() {
        return activities;
    }

    public boolean remove(Activity activity){
        if(activities.remove(activity)){
            return true;
        }// 리스트에서 삭제
        else{
            return false;
        }
    }

    /**
     * This loop never removes entries itself. It ends only when the list shrinks as finished
     * activities are removed.
     */
    public void removeAll() {
        while(activities.size()>0){ // 엑티비티 마지막 자리
            activities.get(0).finish(); // 엑티비티 종료
        }
    }

    public void removeAll(Activity excep){
        while(activities.size()>1){ // 엑티비티 마지막 자리
            // If the excepted activity is first, index 1 is finished instead, so the excepted
            // activity is the one left.
            int index = activities.get(0)==excep ? 1 : 0; // 해당 엑티비티 제외하고

            activities.get(index).finish(); // 엑티비티 종료
        }
    }
}
