/*
 * Runs the screen where goods are picked by category and added to the cart of an existing order,
 * and then the order is placed. loadData fetches the category groups, and setDatas builds the
 * category list, the goods list with its search header, and a popup list of cart items. Add and
 * remove taps on either list are posted to the server, and setNumber redraws the badge, counts,
 * total price and order button from each reply. Placing the order fetches the cart with
 * shopCarList, posts it in createData, then opens OrderDetailsActivity. Most handlers read state
 * set in setDatas (goodsTypesList, expands, the adapters), so they depend on that call having run.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.ClassGoodsListAdapter;
import com.raltalor.maintenance.business.adapter.ClassListAdapter;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.GoodsType;
import com.raltalor.maintenance.business.model.GoodsTypeResult;
import com.raltalor.maintenance.business.model.OrderGoods;
import com.raltalor.maintenance.business.model.ShopCarList;
import com.raltalor.maintenance.business.model.ShopCarListResult;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.model.result.OrderInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.util.DoubleUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewClassificationListActivity extends BaseActivity {

	private static final String TAG = NewClassificationListActivity.class.getName();

	/**
	 * The category list on the left, the goods of the chosen category, and the cart list inside
	 * pop_layout.
	 */
	private ListView class_list, goods_list, shopping_goods_list;

	private ClassListAdapter classAdapter;

	/**
	 * classgoodsAdapter backs goods_list and shopgoodsAdapter backs the cart popup; both are built
	 * in setDatas and stay null until it runs with a non-empty list.
	 */
	private ClassGoodsListAdapter classgoodsAdapter, shopgoodsAdapter;

	/**
	 * Category groups from the server; each holds its goods, a count and the last search keyword.
	 * searchData can replace the entry at positionClass.
	 */
	private List<GoodsType> goodsTypesList;

	private View headView;

	private LayoutInflater mLayoutInflater;

	/**
	 * Bottom-bar views: round_text is the badge count, chick_order is the order button, and the
	 * allprice_other fields show the selected count.
	 */
	private TextView round_text, chick_order, allprice_other, chick_order2;

	private TextView allprice, allprice2, allprice_other2;


	private ImageView search_image;

	private EditText edit_text;

	private RelativeLayout round, shopping_cart_layout, pop_layout;

	/**
	 * Category id sent with add, remove and search requests; it stays 0 until a category is tapped
	 * or the search button is pressed.
	 */
	private int typeId;

	/**
	 * Backing list for the cart popup, created in setDatas; getShopCarList and clearShopCar refill
	 * or empty it in place.
	 */
	private List<OrderGoods> expands;

	/**
	 * Last cart fetched from the server; getCreateParams reads its items and totalPrice.
	 */
	private ShopCarList shopCarList;

	/**
	 * Both come from intent extras and default to 0 when absent.
	 */
	private int orderId, cateId;// 进行时的订单id

	/**
	 * Mirrors whether pop_layout is shown, so the title-bar back button can close the popup
	 * instead of the screen.
	 */
	private boolean showPop = false;

	private List<OrderGoods> classgoodsList = new ArrayList<OrderGoods>();

	private int showPrice = 0;

	/**
	 * Index in goodsTypesList of the category now shown; searchData and the add and remove replies
	 * use it.
	 */
	private int positionClass = 0;

	/**
	 * Written by setShopTextCount with the summed cart price.
	 */
	private double price = 0;

	/**
	 * Loads the extras before init and loadData, because the request parameters read orderId and
	 * cateId. Views are bound in init before loadData, because its reply writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classification_list_layout);
		orderId = this.getIntent().getIntExtra("orderId", 0);
		cateId = this.getIntent().getIntExtra("cateId", 0);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_image);
		initTitle();
		init();
		loadData();

	}

	/**
	 * The back arrow first closes an open cart popup; only a second press, with showPop false,
	 * finishes the activity.
	 */
	private void initTitle() {
		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!showPop) {
					finish();
					return;
				} else {
					pop_layout.setVisibility(View.GONE);
					showPop = false;
				}
			}
		});
	}

	/**
	 * Binds the bottom bar and popup views and wires their clicks; the lists get their adapters
	 * later, in setDatas.
	 */
	private void init() {
		class_list = (ListView) findViewById(R.id.class_list);
		goods_list = (ListView) findViewById(R.id.goods_list);

		round_text = (TextView) findViewById(R.id.round_text);
		chick_order = (TextView) findViewById(R.id.chick_order);
		allprice_other = (TextView) findViewById(R.id.allprice_other);

		chick_order2 = (TextView) findViewById(R.id.chick_order2);
		allprice = (TextView) findViewById(R.id.allprice);
		allprice2 = (TextView) findViewById(R.id.allprice2);
		allprice_other2 = (TextView) findViewById(R.id.allprice_other2);

		shopping_goods_list = (ListView) findViewById(R.id.shopping_goods_list);

		round = (RelativeLayout) findViewById(R.id.round);
		shopping_cart_layout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);

		pop_layout = (RelativeLayout) findViewById(R.id.pop_layout);

		shopping_cart_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until setDatas has built shopgoodsAdapter, because getShopCarList
				// returns early while it is null.
				getShopCarList();
			}
		});

		pop_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_layout.setVisibility(View.GONE);
				showPop = false;
			}
		});

		chick_order2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides the badge and popup right away, before the clear request answers; the
				// lists and counts reset only if it succeeds.
				round.setVisibility(View.GONE);
				pop_layout.setVisibility(View.GONE);
				showPop = false;
				clearShopCar();
			}
		});

		chick_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Acts only when the button label is exactly this literal. Otherwise the tap is
				// ignored, as when nothing is selected.
				if ("下单".equals(chick_order.getText().toString())) {
					shopCarList();
				}

			}
		});

		
	}

	/**
	 * Step one of placing the order: fetches the current cart for orderId, stores it in
	 * shopCarList, then calls createData to post it.
	 */
	private void shopCarList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.getCart2", map,
				ShopCarListResult.class,
				new Listener<ShopCarListResult>() {

					@Override
					public void onResponse(ShopCarListResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								shopCarList = response.data;
								createData();
							}
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(NewClassificationListActivity.this,
								R.string.msg_error);
					}
				});

	}

	/**
	 * Builds the order.create body from shopCarList. Before sending, it stamps orderId onto each
	 * cart item's orederId field, so every goods entry carries the order id. It requires
	 * shopCarList and its items to be non-null.
	 */
	private Map<String, Object> getCreateParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < shopCarList.items.size(); i++) {
			shopCarList.items.get(i).orederId = orderId;
		}
		map.put("orderId", String.valueOf(orderId));
		map.put("totalPrice", String.valueOf(shopCarList.totalPrice));
		map.put("goods", shopCarList.items);
		return map;
	}

	/**
	 * Posts the cart as an order behind a loading dialog. Without a network it only shows a toast.
	 * The dialog is dismissed in both the success and the error callback.
	 */
	private void createData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			CustomDialogFragment.show(getSupportFragmentManager(),
					R.string.msg_loading, TAG);
			ApiUtils.post(getApplicationContext(), "http://api.repair-service.example/staff/v1/order.create",
					getCreateParams(), OrderInfoResult.class,
					new Listener<OrderInfoResult>() {

						@Override
						public void onResponse(OrderInfoResult response) {
							CustomDialogFragment.dismissDialog();
							if (O2OUtils
									.checkResponse(
											NewClassificationListActivity.this,
											response)) {
								if (response.data != null) {
									// Passes the returned order object as the serializable "data"
									// extra together with orderId.
									Intent intent = new Intent(
											NewClassificationListActivity.this,
											OrderDetailsActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("data", response.data);
									intent.putExtras(b);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
									// Closes this screen and also the instances reached through
									// the static fields of OrderDetailsActivity,
									// ChooseCateListActivity and ChooseTwoCateListActivity, so
									// only the new details screen stays open.
									finishActivity();
									OrderDetailsActivity.orderDetailsActivity.finishActivity();
									ChooseCateListActivity.chooseCateListActivity.finishActivity();
									ChooseTwoCateListActivity.chooseTwoCateListActivity.finishActivity();
								} else {
									ToastUtils.show(
											NewClassificationListActivity.this,
											R.string.msg_error_no_order);
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
							ToastUtils.show(NewClassificationListActivity.this,
									R.string.msg_error);
						}
					});
		} else {
			ToastUtils.show(NewClassificationListActivity.this,
					R.string.msg_error_network);
		}
	}

	/**
	 * Search body: the current typeId plus the raw keyword, which may be empty.
	 */
	private Map<String, String> getParams(String keyword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", String.valueOf(typeId));
		map.put("keyword", keyword);
		return map;
	}

	/**
	 * Fetches the cart for the popup. Rather than toggling, it opens the popup when the cart has
	 * items and closes it when the cart is empty.
	 */
	private void getShopCarList() {
		if (shopgoodsAdapter == null)
			return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.getCart2", map,
				ShopCarListResult.class,
				new Listener<ShopCarListResult>() {

					@Override
					public void onResponse(ShopCarListResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								shopCarList = response.data;
								if (response.data.items.size() > 0) {
									pop_layout.setVisibility(View.VISIBLE);
									showPop = true;
								} else {
									pop_layout.setVisibility(View.GONE);
									showPop = false;
								}
								// expands is cleared and refilled instead of replaced, because
								// shopgoodsAdapter was built around this same list object.
								expands.clear();
								expands.addAll(response.data.items);
								shopgoodsAdapter.setList(expands);
							}
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(NewClassificationListActivity.this,
								R.string.msg_error);
					}
				});

	}

	/**
	 * Empties the server cart. On success it clears the popup list and sets every category count
	 * and every goods count in goodsTypesList to 0, so the lists no longer show old quantities.
	 */
	private void clearShopCar() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.clearCart", map, BaseResult.class,
				new Listener<BaseResult>() {

					@Override
					public void onResponse(BaseResult response) {
						if (!O2OUtils.checkResponse(NewClassificationListActivity.this, response))
							return;
						expands.clear();
						shopgoodsAdapter.notifyDataSetChanged();
						pop_layout.setVisibility(View.GONE);
						for (int i = 0; i < goodsTypesList.size(); i++) {
							goodsTypesList.get(i).num = 0;
							for (int j = 0; j < goodsTypesList.get(i).goods
									.size(); j++) {
								goodsTypesList.get(i).goods.get(j).num = 0;
							}
						}
						classAdapter.notifyDataSetChanged();
						// Redraws the goods of the category the class adapter reports as current,
						// so the zeroed counts show, then resets the bottom bar.
						refreshChildGoods(classAdapter.getChildPosition());
						setBottomValues();
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(NewClassificationListActivity.this,
								R.string.msg_error);
					}
				});

	}

	/**
	 * Resets the bottom bar to its empty state: badge hidden, selected count 0, total 0, and a
	 * gray order button with the select label.
	 */
	private void setBottomValues() {
		SpannableStringBuilder style = new SpannableStringBuilder(
				getString(R.string.selectde, "0"));
		// Colors the first three characters of the formatted text; the rest keeps the view's own
		// color.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		chick_order
				.setBackgroundResource(R.drawable.corners_order_gray);
		chick_order.setTextColor(getResources().getColor(R.color.gray_text));
		chick_order.setText(R.string.select);

		allprice_other.setText(style);
		allprice_other2.setText(style);
		round.setVisibility(View.GONE);

		// The span over indexes 0 to 3 covers the three characters before the amount.
		SpannableStringBuilder style2 = new SpannableStringBuilder("共计￥0元");
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		allprice.setText(style2);
		allprice2.setText(style2);

	}

	/**
	 * Adds one unit from inside the cart popup. The reply carries the whole cart, so it redraws
	 * the bar and swaps the popup adapter's list.
	 */
	private void shopCarAddIn(OrderGoods info) {
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.addItem3", setAddInParams(info),
				ShopCarListResult.class, new Listener<ShopCarListResult>() {

					@Override
					public void onResponse(ShopCarListResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								setNumber(response);
								shopgoodsAdapter.setList(response.data.items);
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(NewClassificationListActivity.this,
								R.string.msg_error);
					}
				});
	}

	/**
	 * Removes one unit from inside the cart popup. The badge and popup close when the returned
	 * cart has no items left.
	 */
	private void shopCarDeleteIn(OrderGoods info) {
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.subItem3",
				setAddInParams(info), ShopCarListResult.class,
				new Listener<ShopCarListResult>() {

					@Override
					public void onResponse(ShopCarListResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								setNumber(response);
								shopgoodsAdapter.setList(response.data.items);
								if (response.data.items.size() == 0) {
									round.setVisibility(View.GONE);
									pop_layout.setVisibility(View.GONE);
									showPop = false;
								}
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(NewClassificationListActivity.this,
								R.string.msg_error);
					}
				});
	}

	/**
	 * Searches the goods of category typeId. A non-empty reply replaces the whole category entry
	 * at positionClass with the first returned group.
	 */
	private void searchData(String keyword) {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			CustomDialogFragment.show(getSupportFragmentManager(),
					R.string.msg_loading, TAG);
			ApiUtils.post(getApplicationContext(), "http://api.repair-service.example/staff/v1/order.goodslists",
					getParams(keyword), GoodsTypeResult.class,
					new Listener<GoodsTypeResult>() {

						@Override
						public void onResponse(GoodsTypeResult response) {
							CustomDialogFragment.dismissDialog();
							if (O2OUtils.checkResponse(getApplicationContext(),
									response)) {
								if (response.data != null
										&& response.data.goods.size() > 0) {
									// Replaces the entry by remove then add at the same index, so
									// the positions of the other categories stay the same.
									goodsTypesList.remove(positionClass);
									goodsTypesList.add(positionClass,
											response.data.goods.get(0));
									// Stores the keyword on the new group so refreshChildGoods can
									// put it back into the search box when the user returns to
									// this category.
									goodsTypesList.get(positionClass).search = edit_text
											.getText().toString();
									classgoodsAdapter.setList(goodsTypesList
											.get(positionClass).goods);
								} else {
									ToastUtils.show(
											NewClassificationListActivity.this,
											R.string.msg_error_nodata);
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();

						}
					});
		} else {
			ToastUtils.show(this, R.string.msg_error_network);
		}
	}

	/**
	 * Initial load of the category groups for cateId within orderId, which carry the current cart
	 * totals. An empty result closes the screen, since there is nothing to pick.
	 */
	private void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			CustomDialogFragment.show(getSupportFragmentManager(),
					R.string.msg_loading, TAG);
			HashMap<String, String> map = new HashMap<String, String>();
			// Fixed flags sent with each load: filed set to "id" and moregoods set to "1".
			map.put("filed", "id");
			map.put("moregoods", "1");
			map.put("cateId", String.valueOf(cateId));
			map.put("orderId", String.valueOf(orderId));
			ApiUtils.post(getApplicationContext(), "http://api.repair-service.example/staff/v1/system.goods.goodCateList3", map,
					GoodsTypeResult.class, new Listener<GoodsTypeResult>() {
						@Override
						public void onResponse(GoodsTypeResult response) {
							CustomDialogFragment.dismissDialog();
							if (O2OUtils.checkResponse(getApplicationContext(),
									response)) {
								if (response.data != null
										&& response.data.goods.size() > 0) {
									setDatas(response);
								} else {
									ToastUtils.show(
											NewClassificationListActivity.this,
											"暂无数据");
									finishActivity();
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
							ToastUtils.show(NewClassificationListActivity.this,
									R.string.msg_error);
						}
					});
		} else {
			ToastUtils.show(this, R.string.msg_error_network);
		}
	}

	/**
	 * Shows the goods of category position and restores that category's saved search text, or
	 * clears the box. It does nothing if the adapters or list are not built or if position is out
	 * of range, for example position 5 with 5 categories.
	 */
	private void refreshChildGoods(int position) {
		if (classgoodsAdapter == null || goodsTypesList == null
				|| goodsTypesList.size() <= position)
			return;
		positionClass = position;
		if (goodsTypesList.get(positionClass).search != null) {
			edit_text.setText(goodsTypesList.get(positionClass).search);
		} else {
			edit_text.setText("");
		}
		classgoodsAdapter.setList(goodsTypesList.get(position).goods);
	}

	/**
	 * Builds the whole screen from the first reply. It sets the bottom bar from totalAmount and
	 * totalPrice, then builds the adapters only for a non-empty list. For example, totalAmount 2
	 * and totalPrice 30.0 show badge 2, a red order button and a total of 30.0.
	 */
	protected void setDatas(GoodsTypeResult response) {
		goodsTypesList = response.data.goods;
		if (response.data.totalAmount > 0) {
			round.setVisibility(View.VISIBLE);
			round_text.setText(String.valueOf(response.data.totalAmount));
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, String
							.valueOf(response.data.totalAmount)));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			allprice_other.setText(style);
			allprice_other2.setText(style);

			chick_order.setBackgroundResource(R.drawable.corners_order_red);
			chick_order.setTextColor(getResources().getColor(R.color.white));
			chick_order.setText(R.string.place_orders);
		} else {

			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, "0"));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			allprice_other.setText(style);
			allprice_other2.setText(style);
			round.setVisibility(View.GONE);

			chick_order
					.setBackgroundResource(R.drawable.corners_order_gray);
			chick_order.setTextColor(getResources().getColor(R.color.gray_text));
			chick_order.setText(R.string.select);
		}

		// 总计的
		if (response.data.totalPrice > 0) {
			SpannableStringBuilder style = new SpannableStringBuilder("共计￥"
					+ response.data.totalPrice + "元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			allprice.setText(style);
			allprice2.setText(style);
		} else {

			SpannableStringBuilder style = new SpannableStringBuilder("共计￥0元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			allprice.setText(style);
			allprice2.setText(style);
		}

		if (goodsTypesList != null && goodsTypesList.size() > 0) {
			classAdapter = new ClassListAdapter(this, goodsTypesList);
			// The first category starts checked, which matches showing goodsTypesList.get(0).goods
			// below while positionClass is still 0.
			classAdapter.setCheckedType(0);
			class_list.setAdapter(classAdapter);
			class_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Tapping a category updates typeId for later add and remove requests, moves
					// the check mark, and swaps the goods list.
					typeId = goodsTypesList.get(position).id;
					classAdapter.setCheckedType(position);
					refreshChildGoods(position);
				}
			});

			classgoodsList = goodsTypesList.get(0).goods;
			classgoodsAdapter = new ClassGoodsListAdapter(this,
					goodsTypesList.get(0).goods);
			mLayoutInflater = getLayoutInflater();
			headView = mLayoutInflater.inflate(R.layout.list_head_view, null);
			search_image = (ImageView) headView.findViewById(R.id.search_image);
			edit_text = (EditText) headView.findViewById(R.id.edit_text);
			// The search button sets typeId from the category now shown before searching, so the
			// search stays within that category.
			search_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					typeId = goodsTypesList.get(positionClass).id;
					searchData(edit_text.getText().toString());
				}
			});
			
			// The header is added before setAdapter, and the false flag keeps the search row from
			// being selectable as a list item.
			goods_list.addHeaderView(headView, null, false);
			goods_list.setAdapter(classgoodsAdapter);
			classgoodsAdapter
					.setGoodsCountLitener(new ClassGoodsListAdapter.GoodsCountLitener() {
						@Override
						public void addgoodscount(OrderGoods info) {
							shopcarAdd(info);
							// The request parameters are built inside shopcarAdd before this
							// assignment, so the typeId sent comes from the field, not from info.
							info.typeId = typeId;
						}

						@Override
						public void deletegoodscount(OrderGoods info) {
							shopcarDelete(info);
						}
					});
			// 展开的列表
			expands = new ArrayList<OrderGoods>();

			// The popup reuses the goods adapter class over expands. Its buttons call the addItem3
			// and subItem3 variants, which send no cateId.
			shopgoodsAdapter = new ClassGoodsListAdapter(this, expands);

			shopping_goods_list.setAdapter(shopgoodsAdapter);

			shopgoodsAdapter
					.setGoodsCountLitener(new ClassGoodsListAdapter.GoodsCountLitener() {
						@Override
						public void addgoodscount(OrderGoods info) {
							shopCarAddIn(info);
						}

						@Override
						public void deletegoodscount(OrderGoods info) {
							shopCarDeleteIn(info);
						}
					});
		}
	}

	/**
	 * Adds one unit from the category list. The reply is a full category result, so it redraws the
	 * bar and passes the returned groups to classAdapter along with positionClass. No error
	 * listener is given, so failures show nothing.
	 */
	private void shopcarAdd(OrderGoods info) {
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.addItem2", setAddParams(info),
				GoodsTypeResult.class, new Listener<GoodsTypeResult>() {

					@Override
					public void onResponse(GoodsTypeResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								setNumber(response);
								classAdapter.setList(response.data.goods,
										positionClass);
							}
						}
					}
				});
	}

	/**
	 * Removes one unit from the category list and handles the reply like shopcarAdd.
	 */
	private void shopcarDelete(OrderGoods info) {
		ApiUtils.post(this, "http://api.repair-service.example/staff/v1/order.subItem2",
				setAddParams(info), GoodsTypeResult.class,
				new Listener<GoodsTypeResult>() {

					@Override
					public void onResponse(GoodsTypeResult response) {
						if (O2OUtils.checkResponse(
								NewClassificationListActivity.this, response)) {
							if (response.data != null) {
								setNumber(response);
								classAdapter.setList(response.data.goods,
										positionClass);
							}
						}
					}
				});
	}

	/**
	 * Redraws the bottom bar from a category reply. For example, totalAmount 3 shows badge 3, the
	 * selected count 3 and a red order button with the place_orders label, and totalAmount 0 hides
	 * the badge and grays the button.
	 */
	private void setNumber(GoodsTypeResult response) {
		if (response.data.totalAmount > 0) {
			round.setVisibility(View.VISIBLE);
			round_text.setText(String.valueOf(response.data.totalAmount));
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, String
							.valueOf(response.data.totalAmount)));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chick_order.setBackgroundResource(R.drawable.corners_order_red);
			chick_order.setTextColor(getResources().getColor(R.color.white));
			chick_order.setText(R.string.place_orders);

			allprice_other.setText(style);
			allprice_other2.setText(style);
		} else {

			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, "0"));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chick_order.setBackgroundResource(R.drawable.corners_order_gray);
			chick_order.setTextColor(getResources().getColor(R.color.gray_text));
			chick_order.setText(R.string.select);

			allprice_other.setText(style);
			allprice_other2.setText(style);
			round.setVisibility(View.GONE);
		}

		// 总计的
		if (response.data.totalPrice > 0) {
			SpannableStringBuilder style = new SpannableStringBuilder("共计￥"
					+ response.data.totalPrice + "元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			allprice.setText(style);
			allprice2.setText(style);
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder("共计￥0元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			allprice.setText(style);
			allprice2.setText(style);
		}
	}

	/**
	 * Does the same as the GoodsTypeResult overload but reads the totals from a cart reply, for
	 * the popup add and remove actions.
	 */
	private void setNumber(ShopCarListResult response) {
		if (response.data.totalAmount > 0) {
			round.setVisibility(View.VISIBLE);
			round_text.setText(String.valueOf(response.data.totalAmount));
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, String
							.valueOf(response.data.totalAmount)));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			chick_order.setBackgroundResource(R.drawable.corners_order_red);
			chick_order.setTextColor(getResources().getColor(R.color.white));
			chick_order.setText(R.string.place_orders);
			allprice_other.setText(style);
			allprice_other2.setText(style);
		} else {

			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.selectde, "0"));
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chick_order.setBackgroundResource(R.drawable.corners_order_gray);
			chick_order.setTextColor(getResources().getColor(R.color.gray_text));
			chick_order.setText(R.string.select);

			allprice_other.setText(style);
			allprice_other2.setText(style);
			round.setVisibility(View.GONE);
		}

		// 总计的
		if (response.data.totalPrice > 0) {
			SpannableStringBuilder style = new SpannableStringBuilder("共计￥"
					+ response.data.totalPrice + "元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			allprice.setText(style);
			allprice2.setText(style);
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder("共计￥0元");
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			allprice.setText(style);
			allprice2.setText(style);
		}
	}

	/**
	 * Body for add and remove from the category list: the item's fields, its num as held on the
	 * client, the current typeId, and cateId.
	 */
	private HashMap<String, Object> setAddParams(OrderGoods info) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("name", info.name);
		map.put("price", info.price);
		map.put("typeId", typeId);

		map.put("companyDeduct", info.companyDeduct);
		map.put("personalDeduct", info.personalDeduct);

		map.put("marketPrice", info.marketPrice);

		map.put("num", info.num);
		map.put("id", info.id);
		map.put("cateId", cateId);
		return map;
	}

	/**
	 * Same as setAddParams without cateId; the popup endpoints use it.
	 */
	private HashMap<String, Object> setAddInParams(OrderGoods info) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("name", info.name);
		map.put("price", info.price);
		map.put("typeId", typeId);

		map.put("companyDeduct", info.companyDeduct);
		map.put("personalDeduct", info.personalDeduct);
		map.put("marketPrice", info.marketPrice);
		map.put("num", info.num);
		map.put("id", info.id);
		return map;
	}

	/**
	 * Works the bar out on the client from expands instead of from a server reply. It sums num for
	 * the count and num times price for the total through DoubleUtil. For example, items of 2 at
	 * 15.5 and 1 at 3 give a count of 3 and a total of 34.0.
	 */
	public void setShopTextCount() {
		int count = 0;
		double price = 0;
		for (int i = 0; i < expands.size(); i++) {
			count += expands.get(i).num;
			price = DoubleUtil.add(price,
					DoubleUtil.mul(expands.get(i).num, expands.get(i).price));
		}

		round_text.setText("" + count);
		this.price = price;

		// 总计的
		SpannableStringBuilder style2 = new SpannableStringBuilder("共计￥"
				+ price + "元");
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		allprice.setText(style2);
		allprice2.setText(style2);

		SpannableStringBuilder style = new SpannableStringBuilder(getString(
				R.string.selectde, count));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.shallow_white)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		allprice_other.setText(style);
		allprice_other2.setText(style);
		// The button turns red whenever expands has entries, even when their num values add up to
		// 0.
		if (expands.size() > 0) {
			chick_order.setBackgroundResource(R.drawable.corners_order_red);
			chick_order.setTextColor(getResources().getColor(R.color.white));
			chick_order.setText(R.string.place_orders);
		} else {

			chick_order
					.setBackgroundResource(R.drawable.corners_order_gray);
			chick_order.setTextColor(getResources().getColor(R.color.gray_text));
			chick_order.setText(R.string.select);
		}
	}

}
