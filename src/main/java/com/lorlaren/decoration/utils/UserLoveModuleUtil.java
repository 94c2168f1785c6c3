/*
 * The public overloads differ only in how each adapter exposes the item at a position; all pass
 * the id and item to operate. operate reads the stored favourite state, sends one request and
 * applies the result. On success it updates, in order, the item's own count, the stored id set, an
 * EventBus event, the adapter and analytics. The clicked view stays disabled while the request
 * runs.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.DesignerCaseAdapter;
import com.lorlaren.decoration.pages.adapter.GalleryAdapter;
import com.lorlaren.decoration.pages.adapter.SimilarCaseAdapter;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.view.photoview.GalleryLibraryRecyclerAdpter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * The favourite toggle of a case or photo in a list: it asks the server to add or remove the
 * favourite, then updates the local ids, the count shown by the row and every other screen (through
 * EventBus), and records the analytics event. Callers have checked the login already.
 */
public class UserLoveModuleUtil {

    public static void operateCaseFav(Context context, View clicked, DecorationCaseAdapter adapter, int position, String pageId) {
        DecorationCase item = adapter.getCases().get(position);
        operate(context, clicked, item.getId(), item, null, adapter, pageId);
    }

    public static void operateCaseFav(Context context, View clicked, SimilarCaseAdapter adapter, int position, String pageId) {
        DecorationCase item = adapter.getCase(position);
        operate(context, clicked, item.getId(), item, null, adapter, pageId);
    }

    public static void operateCaseFav(Context context, View clicked, DesignerCaseAdapter adapter, int position, String pageId) {
        DecorationCase item = adapter.getCases().get(position);
        operate(context, clicked, item.getId(), item, null, adapter, pageId);
    }

    public static void operatePhotoFav(Context context, View clicked, GalleryAdapter adapter, int position, String pageId) {
        ImageModel item = adapter.getModels().get(position);
        operate(context, clicked, item.getId(), null, item, adapter, pageId);
    }

    public static void operatePhotoFav(Context context, View clicked, GalleryLibraryRecyclerAdpter adapter, int position, String pageId) {
        ImageModel item = adapter.getData().get(position);
        operate(context, clicked, item.getId(), null, item, adapter, pageId);
    }

    /** Exactly one of aCase and photo is given. */
    private static void operate(Context context, final View clicked, final String id, final DecorationCase aCase,
                                final ImageModel photo, final Object adapter, final String pageId) {
        // The stores, the request, toasts and the login page all use the application context.
        final Context ctx = context.getApplicationContext();
        // Case or photo is chosen by which object is non-null, and that choice also picks the id
        // store, the request type and the event class.
        final boolean isCase = aCase != null;
        boolean loved = isCase ? SubjectLoveSPUtil.isSubjectLoved(ctx, id) : PhotoLoveSPUtil.isPhotoLoved(ctx, id);
        // The toggle comes from local state: an id already stored is removed, otherwise it is
        // added.
        final String action = loved ? "del" : "add";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("type", isCase ? "1" : "2");
        params.put("collect_id", id);
        // Disabled so repeated taps cannot send a second request before this one ends; it is
        // re-enabled on either terminal callback.
        clicked.setEnabled(false);
        DecorationBiz.getInstance(ctx).operateUserFavoriteList(params, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                clicked.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                clicked.setEnabled(true);
                ToastView.showNetWorkExceptionAutoDissmiss(ctx, e);
            }

            @Override
            public void onNext(BaseResponse response) {
                // A non-success code leaves the count and the stored ids untouched.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    boolean add = "add".equals(action);
                    // Example: favorite_num 5 with add gives 6, and favorite_num 0 with del gives
                    // max(0, -1) = 0, so the count never goes negative.
                    int count = Math.max(0, (isCase ? aCase.getFavorite_num() : photo.getFavorite_num()) + (add ? 1 : -1));
                    Map<String, Integer> counts = new HashMap<>();
                    // A one-entry map from id to new count, carried by the event so other screens
                    // can update the same item.
                    counts.put(id, count);
                    if (isCase) {
                        aCase.setFavorite_num(count);
                        if (add) {
                            SubjectLoveSPUtil.putOneSubject(ctx, id);
                        } else {
                            SubjectLoveSPUtil.removeOneSubject(ctx, id);
                        }
                        EventBus.getDefault().post(new CaseFavChangedEvent(counts));
                    } else {
                        photo.setFavorite_num(count);
                        if (add) {
                            PhotoLoveSPUtil.putOnePhoto(ctx, id);
                        } else {
                            PhotoLoveSPUtil.removeOnePhoto(ctx, id);
                        }
                        EventBus.getDefault().post(new PhotoFavChangedEvent(counts));
                    }
                    // The adapter arrives as Object so both ListView and RecyclerView adapters
                    // fit; any other type is not refreshed.
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    } else if (adapter instanceof RecyclerView.Adapter) {
                        ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
                    }
                    AnalyEventMap event = new AnalyEventMap();
                    event.put("id", id);
                    event.put("type", action);
                    AnalyzeAgent.getInstance().onCustomEvent(isCase ? "collection_case" : "collection_photo", pageId, event);
                } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
                    // The server rejected the session, so the login page opens and nothing local
                    // changes.
                    LoginActivity.startLogin(ctx);
                } else {
                    ToastView.showAutoDismiss(ctx, response.getDescription());
                }
            }
        });
    }
}
