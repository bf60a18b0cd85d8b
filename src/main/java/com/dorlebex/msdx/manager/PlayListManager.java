/*
 * Keeps one app-wide course playlist and a cursor into it, shared through a lazily created
 * singleton. The list is filled either from the JSON string cached in MMKV or by a first-page
 * home-courses request for a tag. The request also sets the playing id and index and writes the
 * list back to the cache. getBefore and getNext move the cursor one step at a time. The permission
 * checks fire a network request and, on success, look up the matching entry in whatever list is
 * current at that moment before calling the caller's callback. Because the list is replaced inside
 * asynchronous callbacks, reads made before a request returns still see the previous list.
 */
package com.dorlebex.msdx.manager;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.entity.HomeBean;
import com.dorlebex.msdx.entity.SaveBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.homepage.HomeRepo;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListManager {
    /**
     * Replaced as a whole by either initPlayList overload rather than edited in place; getPlayList
     * hands out this same reference.
     */
    private List<CourseCatalogs> allPlayList;
    private int playId;//播放的id
    private int playIndex;//播放位置
    private final MMKV mmkv;
    private CourseInfoCatalog exitItem;//最后播放条目
    private PlayListManager() {
        allPlayList = new ArrayList<>();
        mmkv =  MMKV.defaultMMKV();
    }

    /**
     * The JVM initialises Single only on the first getInstance call, so the instance is created
     * lazily and exactly once, with class initialisation providing the thread safety.
     */
    private static class Single {
        private static final PlayListManager instance = new PlayListManager();
    }

    public static PlayListManager getInstance() {
        return Single.instance;
    }

    //初始化
    public void initPlayList(int tagId) {
        // Only happens while nothing is loaded and no id is set; playId is assigned only in the
        // network overload's onSuccess, so once a request has succeeded this overload does
        // nothing.
        if (allPlayList.size() == 0 && playId == 0) {
            //从缓存获取
            String playListStr = mmkv.decodeString(KvConstant.PLAY_LIST_All);
            // With no cached string, the list stays as the empty one from the constructor.
            if (playListStr!=null){
                allPlayList = new Gson().fromJson(playListStr, new TypeToken<List<CourseCatalogs>>() {
                }.getType());
                // The loop doesn't break, so if several entries share the id, playIndex ends on
                // the last of them.
                for (int i = 0; i < allPlayList.size(); i++) {
                    if (allPlayList.get(i).getId()==playId){
                        playIndex = i;
                    }
                }
            }
        }
    }

    //初始化
    public void initPlayList(int tagId,int courseInfoCatalogId) {

        // Asks for page 1 with pageSize 100, so the playlist holds at most the first 100 courses
        // for the tag.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tagIds", tagId);
        params.put("pageSize", 100);
        params.put("updateSort", 2);
        params.put("pageNum", 1);
        new HomeRepo().homeCourses("", params, new ResultCallback<HomeBean>(HomeBean.class) {
            @Override
            public void onSuccess(HomeBean result) {
                allPlayList = result.getCourseCatalogs().getList();
                // playId is set before the scan so the scan matches the requested catalog; if that
                // id isn't in the new list, playIndex keeps its old value, which may not fit the
                // new list.
                playId = courseInfoCatalogId;
                for (int i = 0; i < allPlayList.size(); i++) {
                    if (allPlayList.get(i).getId()==playId){
                        playIndex = i;
                    }
                }
                // Only a non-empty list is cached, so an empty response leaves the earlier cached
                // list in place.
                if (allPlayList.size()>0){
                    mmkv.encode(KvConstant.PLAY_LIST_All,new Gson().toJson(allPlayList));
                }

            }

        });
    }

    //获取播放列表
    public List<CourseCatalogs> getPlayList() {
        return allPlayList;
    }

    //切换播放位置
    public void changePlayIndex(int courseInfoCatalogId) {
        // An id that isn't in the list leaves playIndex unchanged; as in the loaders, the last
        // matching entry wins.
        if (allPlayList != null) {
            for (int i = 0; i < allPlayList.size(); i++) {
                if (allPlayList.get(i).getId() == courseInfoCatalogId) {
                    playIndex = i;
                    LogUtils.d("PlayListManager播放：" + playIndex);
                }
            }
        }
    }

    public boolean isLast() {
        // A missing or empty list counts as last, so callers see no next item; for example, with 5
        // entries and playIndex 4, the result is true.
        if (allPlayList == null || allPlayList.isEmpty() || allPlayList.size() == 0 || playIndex == allPlayList.size() - 1) {
            return true;
        }
        return false;
    }



    /**
     * The callback fires only when the id is found in the current list, once per matching entry;
     * if the id is absent, the server's answer is dropped and the callback is never called.
     */
    public void checkVipPermission(int courseInfoCatalogId, CheckCallBack checkCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseInfoCatalogId);
        new MultimediaDetailsRepo().permissions("", params, new ResultCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                for (int i = 0; i < allPlayList.size(); i++) {
                    if (allPlayList.get(i).getId() == courseInfoCatalogId) {
                        checkCallBack.onCallback(allPlayList.get(i),result);
                    }
                }
            }
        });
    }


    //判断对应视频是否有权限
    public void checkPlayPermission(int courseInfoCatalogId, CheckCallBack checkCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("catalogId", courseInfoCatalogId);
        params.put("end", 0);
        // The entry is looked up the same way as in checkVipPermission, but here the verdict comes
        // from the returned SaveBean's allowed flag.
        new MultimediaDetailsRepo().playSave("", params, new ResultCallback<SaveBean>(SaveBean.class) {
            @Override
            public void onSuccess(SaveBean result) {
                for (int i = 0; i < allPlayList.size(); i++) {
                    if (allPlayList.get(i).getId() == courseInfoCatalogId) {
                        checkCallBack.onCallback(allPlayList.get(i), result.getAllowed());
                    }
                }
            }
        });
    }

    public CourseCatalogs getBefore() {
        if (allPlayList != null && !allPlayList.isEmpty()) {
            // At index 0 it returns null and leaves the cursor alone; otherwise it moves first and
            // then returns, e.g. index 3 becomes 2 and entry 2 is returned. The cursor moves even
            // if the caller doesn't play that entry.
            if (playIndex == 0) {
                return null;
            } else {
                playIndex--;
                return allPlayList.get(playIndex);
            }
        } else {
            return null;
        }
    }

    public CourseCatalogs getNext() {
        if (allPlayList != null && !allPlayList.isEmpty()) {
            // Mirror of getBefore: with 5 entries, index 4 returns null, while index 2 becomes 3
            // and returns entry 3.
            if (playIndex == allPlayList.size() - 1) {
                return null;
            } else {
                playIndex++;
                LogUtils.d("PlayListManager播放下一条："+playIndex);
                return allPlayList.get(playIndex);
            }
        } else {
            return null;
        }
    }


    //获取视频信息
    public void getDetail(int courseInfoCatalogId, DetailCallBack detailCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseInfoCatalogId);
        // The result is passed straight through with no playlist lookup, so this works for ids
        // outside the current list.
        new MultimediaDetailsRepo().catalogDescription("", params, new ResultCallback<CourseDescBean>(CourseDescBean.class) {
            @Override
            public void onSuccess(CourseDescBean result) {
                detailCallBack.onCallback(result);
            }
        });

    }


    /**
     * Abstract only so that callers subclass it; the default body is empty, so an override is
     * needed for anything to happen.
     */
    public static abstract class CheckCallBack {
        public void onCallback(CourseCatalogs courseCatalogs, boolean isPass) {
        }
    }

    public static abstract class DetailCallBack {
        public void onCallback(CourseDescBean courseDesc) {
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public CourseInfoCatalog getExitItem() {
        return exitItem;
    }

    public void setExitItem(CourseInfoCatalog exitItem) {
        this.exitItem = exitItem;
    }
}
