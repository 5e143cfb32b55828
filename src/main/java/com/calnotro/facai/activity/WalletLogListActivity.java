/*
 * Shows a paged list of wallet transactions, filtered by a direction (all, income, outgoing) and
 * an optional source category. onCreate sets up pull-to-refresh, the adapter and the three radio
 * buttons, then clicks "all" to start the first load. loadData requests the current state, source,
 * page and size, then either replaces or extends the shared logs list. The first response that
 * carries a non-empty sourceMap builds the category popup. The popup's check calls cateChange,
 * which reloads the list and moves the radio buttons to match.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.adapter.WalletLogAdapter;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.bean.WalletLogListResp;
import com.calnotro.facai.bean.WalletLogListResp.KeyValue;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogListParams;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.activity_walletloglist)
public class WalletLogListActivity extends BaseActivity {

    @ViewInject(R.id.ptr_wallet)
    private PtrClassicFrameLayout ptr_wallet;
    /**
     * Holds every page loaded so far and is cleared only when a refresh succeeds; the adapter is
     * handed this same list after each response.
     */
    private ArrayList<WalletLogItem> logs;
    private WalletLogAdapter adapter;
    /**
     * Holds ALL, IN or OUT. It stays 0 until the performClick at the end of onCreate sets ALL
     * before the first request.
     */
    private int state;
    /**
     * -1 is sent as "no category". It is also the key of the popup's "全部" entry, and each radio
     * click resets it to -1.
     */
    private int source=-1;
    /**
     * Starts at 1. Load-more raises it by one, and a failed load-more lowers it again.
     */
    private int page=1;
    private int size=10;
    @ViewInject(R.id.rb_all)
    private RadioButton rb_all;
    @ViewInject(R.id.rb_in)
    private RadioButton rb_in;
    @ViewInject(R.id.rb_out)
    private RadioButton rb_out;
    public final static int ALL=1,IN=2,OUT=3;
    /**
     * Built once, on the first response with a non-empty sourceMap. Until then the right-hand "类型"
     * button does nothing.
     */
    private WalletPop pop;
    private boolean showSale;
    @ViewInject(R.id.lv_walletlog)
    private ListView lv_walletlog;

    private void loadData(boolean isRefresh) {
        // The params read the fields at call time, so every caller sets state, source and page
        // before calling.
        WalletLogListParams p=new WalletLogListParams(state, source, page, size);
        showWait();
        x.http().get(p, new EmptyCallback(true) {
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
				WalletLogListResp resp=GsonUtils.fromJson(result, WalletLogListResp.class);
				loaded = true;
				// Once the popup exists, initDialog ignores any later category maps.
				if (resp.sourceMap!=null&&resp.sourceMap.size()>0) {
					if (ctx instanceof WalletLogListActivity) {
						((WalletLogListActivity)ctx).initDialog(resp.sourceMap);
					}
				}
                // Clearing here, after a reply arrives, keeps the old rows visible while a refresh
                // is running and leaves them in place if it fails.
                if (isRefresh) {
                    logs.clear();
                    setHasMore(true);
                }
                if (resp.items!=null&&resp.items.size()>0) {
                    logs.addAll(resp.items);
                    adapter.setData(logs);
                }else {
                	setHasMore(false);
                	adapter.setData(logs);
				}
            }

            @Override
            public void onFinished() {
                // Undoes the increment from a failed load-more. Example: a request for page 2
                // fails, page drops back to 1, and the next load-more asks for 2 again.
                if (!loaded && !isRefresh && page > 1) {
                    page--;
                }
                hideWait();
                ptr_wallet.refreshComplete();
                // Load-more is only turned on once more rows could exist. Page 1 returning 7 of 10
                // rows leaves it off, while page 1 returning 10 rows turns it on. Nothing here
                // turns it off again.
                if (page!=1||logs.size()>=size) {
                    setLoadMore(true);
                    ptr_wallet.loadMoreComplete(hasMore());	
				}
            }
        });
    }

    private void setLoadMore(boolean isLoadMore) {
        if (isLoadMore) {
            ptr_wallet.setLoadMoreEnable(true);
            // The listener is replaced on every call. It advances the page and appends the result
            // rather than refreshing.
            ptr_wallet.setOnLoadMoreListener(new com.chanven.lib.cptr.loadmore.LoadMoreListener() {
                @Override
                public void loadMore() {
                    page++;
                    loadData(false);
                }
            });
        } else {
            ptr_wallet.setLoadMoreEnable(false);
        }
    }
    
    public static void toThis(Context ctx,boolean showSale) {
		Intent in=new Intent(ctx, WalletLogListActivity.class);
		in.putExtra("showSale", showSale);
		ctx.startActivity(in);
	}
    
    public void cateChange(KeyValue kv) {
    	// Choosing "全部" delegates to the rb_all click, which also resets state to ALL.
    	if ("全部".equals(kv.value)) {
			rb_all.performClick();
		}else {
			// Any other category keeps the current state and restarts from page 1.
			source=kv.key;
			page=1;
			loadData(true);
			// setChecked does not fire the OnClickListener, so syncing the buttons here starts no
			// second load and keeps the chosen source. Keys 0, 1, 3, 5 and 8 check the income
			// button, 6 checks outgoing, and any other key checks all.
			switch (source) {
			case 1:
			case 0:
			case 3:
			case 5:
			case 8:rb_in.setChecked(true);break;
			case 6:rb_out.setChecked(true);break;
			default:rb_all.setChecked(true);break;
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("交易明细");
        setRightText("类型");
        // Passed to the popup, where it decides which entry starts selected.
        showSale=getIntent().getBooleanExtra("showSale", false);
        ptr_wallet.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh keeps the current filters and restarts from page 1.
                page=1;
                loadData(true);
            }
        });
        logs=new ArrayList<>();
        adapter = new WalletLogAdapter(ctx, false);
        lv_walletlog.setAdapter(adapter);
        View.OnClickListener listener=new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button sets the direction, clears the category filter and reloads from page
                // 1.
                switch (v.getId()) {
                    case R.id.rb_all:
                        state = ALL;
                        source = -1;
                        page=1;
                        loadData(true);
                        break;

                    case R.id.rb_in:
                        state = IN;
                        source = -1;
                        page=1;
                        loadData(true);
                        break;

                    case R.id.rb_out:
                        state = OUT;
                        source = -1;
                        page=1;
                        loadData(true);
                        break;

                    default:
                        break;
                }
            }
        };
        rb_all.setOnClickListener(listener);
        rb_in.setOnClickListener(listener);
        rb_out.setOnClickListener(listener);
        // Must come after logs and adapter exist, because the load it starts fills both.
        rb_all.performClick();
    }

	public void initDialog(ArrayList<KeyValue> list) {
		if (pop==null) {
			pop=new WalletPop(ctx, list,showSale);
		}
	}
	
	/**
	 * A vertical menu with one label per category. The chosen entry is highlighted and forwarded
	 * to the host activity's cateChange.
	 */
	public static class WalletPop extends BasePopupWindow {
		public List<TextView> tvs;
		public int red,black;
		public Context ctx;
		public boolean showSale;

		/**
		 * Only creates the window and stores the context; the other constructor fills in the
		 * entries.
		 */
		public WalletPop(Context context) {
			super((Activity) context,-2,-2);
			this.ctx=context;
		}
		
		public WalletPop(Context context, ArrayList<KeyValue> list,boolean showSale) {
			this((Activity) context);
			this.showSale=showSale;
			red=context.getResources().getColor(R.color.common_red);
			black=context.getResources().getColor(R.color.myfont5);
			LinearLayout ll=(LinearLayout) findViewById(R.id.popup_contianer);
			// One params object is shared by every label: full width, zero height, weight 1, so
			// the labels split the container's height equally.
			android.widget.LinearLayout.LayoutParams swdLp=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			KeyValue all=new KeyValue(-1, "全部");
			// Inserts into the caller's list, so the list always starts with the "全部" entry, whose
			// key is -1.
			list.add(0,all);
			tvs = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				TextView tv=new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(13);
				tv.setTextColor(black);
				KeyValue kv=list.get(i);
				tv.setText(kv.value);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						check(kv);
					}
				});
				tvs.add(tv);
				ll.addView(tv,swdLp);
			}
			// Index 6 counts the inserted "全部", so this is the sixth server category. Because
			// check calls cateChange, building the popup during the first successful load
			// immediately starts another load.
			if (this.showSale&&list.size()>6) {
				check(list.get(6));
			}else {
				check(all);
			}
		}
		
		/**
		 * Highlights by comparing label text, so entries that share a label turn red together. It
		 * then closes the menu and reloads the host list.
		 */
		public void check(KeyValue kv) {
			for (TextView tv : tvs) {
				tv.setTextColor(tv.getText().toString().equals(kv.value)?red:black);
			}
			if (isShowing()) {
				dismiss();
			}
			if (ctx instanceof WalletLogListActivity) {
				((WalletLogListActivity)ctx).cateChange(kv);
			}
		}

		@Override
		public View onCreatePopupView() {
			return createPopupById(R.layout.pop_wallet_cate);
		}

		@Override
		public View initAnimaView() {
			return getPopupWindowView().findViewById(R.id.popup_contianer);
		}

		@Override  
		protected android.view.animation.Animation initShowAnimation() {
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new  DecelerateInterpolator());
			// Scales both axes from 0 to 1 around the view's right edge and top, so the menu grows
			// out of its top-right corner while fading in.
			set.addAnimation(getScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f));
			set.addAnimation(getDefaultAlphaAnimation());
			return set;
		}

		@Override
		public View getClickToDismissView() {
			return null;
		}
 
	}
	
	@Override
	public void onRightClick(View v) {
		// pop stays null until a load has delivered categories.
		if (pop!=null) {
			pop.showPopupWindow(findViewById(R.id.tv_right));
		}
	}

}
