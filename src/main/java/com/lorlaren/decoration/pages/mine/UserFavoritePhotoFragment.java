/*
 * Shows the user's favorited photos in a two-column staggered grid, loaded from the server through
 * DecorationBiz and refreshed by pulling. Tapping a photo opens the photo pager, and tapping its
 * heart adds or removes that one favorite. In edit mode, taps toggle selection instead, and the
 * remove button drops every selected favorite in one request. Each successful change updates the
 * locally stored loved-photo set, posts a PhotoFavChangedEvent with new counts and reloads the
 * list from the top. The fragment also receives that event while it is attached. loadPhotos relies
 * on the refresh layout and both empty views that initView sets up.
 */
package com.lorlaren.decoration.pages.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.widget.AlertDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.NoFavEmptyView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.GalleryAdapter;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class UserFavoritePhotoFragment extends AppBaseFragment {

  private RecyclerView recyclerView;
  private SwipyRefreshLayout refreshLayout;

  /**
   * Holds both the loaded models and the selection state; item clicks, the remove button and the
   * event handler all read ids and positions from it.
   */
  private GalleryAdapter adapter;

  /**
   * Visible only while edit mode is on, as set by setEditMode.
   */
  private View removeButton;

  /**
   * Shown when a successful load leaves the grid empty; emptyView is shown on fetch errors
   * instead, so each load result other than a relogin leaves at most one of the two visible.
   */
  private NoFavEmptyView noFavEmptyView;
  private EmptyView emptyView;

  @Override
  public String getPageId() {
    // Also passed as the page id of the collection_photo analytics event sent after a favorite
    // toggle.
    return "page_mine_photo_list";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.layout_user_photo;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initEmptyHook();
    initData();
  }

  private void initEmptyHook() {
  }

  @Override
  protected void initView(View view) {
    // Both empty views are built in code and added to the layout root, which must therefore be a
    // ViewGroup; their RelativeLayout params take effect only if that root is a RelativeLayout.
    noFavEmptyView = new NoFavEmptyView(mContext);
    noFavEmptyView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    noFavEmptyView.setLayoutParams(noParams);
    noFavEmptyView.findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainActivity.start(getActivity(), 3, 1);
      }
    });
    TextView tv_tip = (TextView) noFavEmptyView.findViewById(R.id.tv_tip);
    tv_tip.setText("抱歉，您还未收藏任何图片");

    emptyView = new EmptyView(mContext);
    emptyView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    emptyParams.addRule(RelativeLayout.CENTER_VERTICAL);
    emptyView.setLayoutParams(emptyParams);

    ((ViewGroup)view).addView(emptyView);
    ((ViewGroup)view).addView(noFavEmptyView);

    removeButton = view.findViewById(R.id.tv_remove_fav);

    recyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
    adapter = new GalleryAdapter(mContext);
    recyclerView.setHasFixedSize(true);
    StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);

    refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
    refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
    refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Both pull directions go to loadPhotos; the direction only decides whether existing
        // models are cleared before the answer is added.
        loadPhotos(direction);
      }
    });

    adapter.setOnItemClickListener(new GalleryAdapter.OnGalleryItemClickListener() {
      @Override
      public void onItemClick(final int position, final View itemView) {
        // In select mode every tap only toggles selection, whichever child was hit, so no
        // navigation or favorite request happens.
        if (adapter.isSelectMode()) {
          adapter.toggleSelection(adapter.getModels().get(position).getId());
        } else if (itemView.getId() == R.id.iv_cover) {
          PhotoPageActivity.start(mContext, adapter.getModels(), position);
        } else if (itemView.getId() == R.id.iv_user_fav) {
          // Stays disabled until onCompleted or onError re-enables it, so a second tap cannot send
          // another request while one is in flight.
          itemView.setEnabled(false);

          final HashMap<String, String> params = new HashMap<String, String>();
          // The action follows the local loved-photo store rather than the model: an id already
          // stored sends "del", any other sends "add".
          params.put("action", PhotoLoveSPUtil.isPhotoLoved(mContext, adapter.getModels().get(position).getId()) ? "del" : "add");
          params.put("type", "2");
          params.put("collect_id", adapter.getModels().get(position).getId());

          // Built before the request so the analytics event records the id and the action that
          // were actually sent.
          final AnalyEventMap eventMap = new AnalyEventMap();
          eventMap.put("id", adapter.getModels().get(position).getId());
          eventMap.put("type", params.get("action"));

          DecorationBiz.getInstance(mContext).operateUserFavoriteList(params, new Subscriber() {
            @Override
            public void onCompleted() {
              itemView.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
              itemView.setEnabled(true);
              ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object o) {
              handleResponse((BaseResponse) o);
            }

            public void handleResponse(BaseResponse response) {
              if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                if ("add".equals(params.get("action"))) {
                  PhotoLoveSPUtil.putOnePhoto(mContext, params.get("collect_id"));
                  HashMap<String, Integer> scores = new HashMap<>();
                  // The event carries the expected new count, not the model's: a photo with 5
                  // favorites reports 6 on add. The model itself is left alone until the reload
                  // replaces it.
                  scores.put(params.get("collect_id"), adapter.getModels().get(position).getFavorite_num() + 1);
                  EventBus.getDefault().post(new PhotoFavChangedEvent(scores));
                } else {
                  PhotoLoveSPUtil.removeOnePhoto(mContext, params.get("collect_id"));
                  HashMap<String, Integer> scores = new HashMap<>();
                  // Removal lowers the count but never below zero: 5 becomes 4, while 0 stays 0.
                  scores.put(params.get("collect_id"), adapter.getModels().get(position).getFavorite_num() > 0 ? adapter.getModels().get(position).getFavorite_num() - 1 : 0);
                  EventBus.getDefault().post(new PhotoFavChangedEvent(scores));
                }
                if (mContext != null && adapter != null) {
                  adapter.notifyDataSetChanged();
                }

                AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), eventMap);
                // Selection is cleared and the list reloaded from the top, so the grid reflects
                // the server's list after the change.
                adapter.clearSelection();
                loadPhotos(SwipyRefreshLayoutDirection.TOP);
              } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
                // A relogin answer opens the login page without a toast, and the list is left
                // unchanged.
                LoginActivity.start(getActivity());
              } else {
                ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
              }
            }

          });
        }
      }
    });

    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With nothing selected, a toast is shown instead of the confirmation dialog.
        if (adapter.getSelectedIds().size() > 0) {
          AlertDialogUtil.showTwoButtonDialog(getActivity(),
              "取消收藏？",
              "",
              new AlertDialogUtil.OnClickListener() {
                @Override
                public void onLeftButtonClickListener() {
                  // The left button confirms the removal.
                  HashMap<String, String> params = new HashMap<String, String>();
                  params.put("action", "del");
                  params.put("type", "2");
                  // All selected ids go in one comma-joined collect_id, so ids a, b and c are sent
                  // as "a,b,c" and one request removes them all.
                  params.put("collect_id", TextUtils.join(",", adapter.getSelectedIds()));

                  DecorationBiz.getInstance(mContext).operateUserFavoriteList(params, new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                      ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                      handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse response) {
                      if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                        // The selection is read here before clearSelection at the end. Clearing it
                        // first would leave no ids to drop from the local store or to report.
                        for (String id : adapter.getSelectedIds()) {
                          PhotoLoveSPUtil.removeOnePhoto(mContext, id);
                        }

                        HashMap<String, Integer> scores = new HashMap<>();
                        // Counts are reported only for selected ids that are still among the
                        // loaded models, each lowered by one and clamped at zero.
                        for (ImageModel model : adapter.getModels()) {
                          if (adapter.getSelectedIds().contains(model.getId())) {
                            scores.put(model.getId(), model.getFavorite_num() > 0 ? model.getFavorite_num() - 1 : 0);
                          }
                        }
                        EventBus.getDefault().post(new PhotoFavChangedEvent(scores));
                        adapter.clearSelection();
                        loadPhotos(SwipyRefreshLayoutDirection.TOP);
                      } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
                        LoginActivity.start(getActivity());
                      } else {
                        ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
                      }
                    }

                  });
                }

                @Override
                public void onRightButtonClickListener() {
                  AlertDialogUtil.dismissDialog();
                }
              }
          );

        } else {
          ToastView.showAutoDismiss(mContext.getApplicationContext(), "您还未选择图片");
        }
      }
    });
  }

  @Override
  protected void initData() {
    // The first load always replaces the list, like a pull from the top.
    loadPhotos(SwipyRefreshLayoutDirection.TOP);
  }

  private void loadPhotos(final SwipyRefreshLayoutDirection direction) {
    // A swipe has usually started the indicator already; otherwise it is turned on here so
    // programmatic loads also show progress.
    if (!refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(true);
    }

    DecorationBiz.getInstance(mContext).getUserPhotoList(new Subscriber() {
      @Override
      public void onCompleted() {
        // Error paths stop the indicator in onError, since onCompleted does not follow an error.
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onError(Throwable e) {
        refreshLayout.setRefreshing(false);
        // A failed request hides the no-favorites view and shows the error state, so an empty list
        // is not mistaken for having no favorites.
        noFavEmptyView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setFetchError();
        ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
      }

      @Override
      public void onNext(Object o) {
        handleResponse((BaseResponse<BaseListResponseData<ImageModel>>) o);
      }

      public void handleResponse(BaseResponse<BaseListResponseData<ImageModel>> response) {
        if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
          // TOP, and any direction other than BOTTOM, replaces the current models; only a pull
          // from the bottom appends to them.
          if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
            adapter.clearModels();
          }

          adapter.addModels(response.getData().getList());
          adapter.notifyDataSetChanged();
          // As in the case list, pulling up is offered only while the server counts more photos
          // than are loaded: the answer is the whole list, so a pull with all loaded would add
          // every photo again.
          refreshLayout.setDirection(adapter.getItemCount() == response.getData().getTotal()
              ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTH);

          // Checked after the new models are merged in, so an empty server list on a top refresh
          // shows the no-favorites view.
          if (adapter.getItemCount() == 0) {
            noFavEmptyView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
          } else {
            noFavEmptyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
          }
        } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
          // A relogin answer leaves the grid and empty views as they were.
          LoginActivity.start(getActivity());
        } else {
          // Any other code is shown as a fetch error with the server's description in a toast.
          noFavEmptyView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
          emptyView.setFetchError();
          ToastView.showAutoDismiss(mContext, response.getDescription());
        }
      }
    });
  }

  public Boolean isEditMode() {
    return adapter.isSelectMode();
  }

  /**
   * Switches the adapter's select mode and the remove button's visibility together, so the button
   * is shown exactly while taps select photos.
   */
  public void setEditMode(boolean isEdit) {
    adapter.setSelectMode(isEdit);
    if (isEdit) {
      removeButton.setVisibility(View.VISIBLE);
    } else {
      removeButton.setVisibility(View.GONE);
    }
  }

  // Reloads once if any shown photo's favorite count changed.
  @Subscribe
  public void OnUserFavChanged(PhotoFavChangedEvent event) {
    // Only the event's keys matter here; the counts themselves are not applied to the models. The
    // null check covers an event that arrives before initView has created the adapter.
    if (adapter != null && adapter.getModels().size() > 0) {
      for (ImageModel model : adapter.getModels()) {
        if (event.getCounts().get(model.getId()) != null) {
          loadPhotos(SwipyRefreshLayoutDirection.TOP);
          return;
        }
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registration spans onAttach to onDetach, so favorite changes posted from this or other
    // screens reach OnUserFavChanged for as long as the fragment is attached.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Unregistering here pairs with the registration in onAttach, so the bus stops delivering
    // events once the fragment is detached.
    EventBus.getDefault().unregister(this);
  }
}
