/*
 * Edits the shop's settings and saves them in one request. onCreate builds the photo-source
 * dialog, reads the needAddGood extra and loads the current shop info into the form. Each text row
 * opens FdbEditItemActivity with its own request code, and onActivityResult writes the returned
 * result into the matching view. The two picture rows set isShopPic before picking a photo, and
 * takeSuccess records the image URL that the save request sends. Saving reads both the views and
 * the shopId, headPic, shopPic, sharetitle and sharecontent fields; on success the screen closes
 * and may open FdbOpenActivity.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.http.WeishopSaveShopParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbedit)
public class FdbEditActivity extends AbsTakePhotoActivity {
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.iv_shop)
    private ImageView iv_shop;
    @ViewInject(R.id.tv_shopname)
    private TextView tv_shopname;
    @ViewInject(R.id.tv_shopaddress)
    private TextView tv_shopaddress;
    @ViewInject(R.id.tv_shopphone)
    private TextView tv_shopphone;
    @ViewInject(R.id.tv_shopcarry)
    private TextView tv_shopcarry;
    @ViewInject(R.id.tv_shopfree)
    private TextView tv_shopfree;
    @ViewInject(R.id.tv_sharetitle)
    private TextView tv_sharetitle;
    @ViewInject(R.id.tv_sharecontent)
    private TextView tv_sharecontent;
    @ViewInject(R.id.cb_shoppay2)
    private CheckBox cb_shoppay2;
    @ViewInject(R.id.cb_shoppay1)
    private CheckBox cb_shoppay1;

    /**
     * Kept in step with the two checkboxes by listeners. Both are false when onCreate applies
     * them, so the boxes start unchecked until the info response arrives.
     */
    private boolean check1;
    private boolean check2;

    /**
     * Defaults to true and is replaced in onCreate by the extra, which also defaults to true when
     * missing.
     */
    private boolean needAddGood = true;
    /**
     * Image URLs sent as share_pic and shopbanner. They come from the info response and are
     * replaced by takeSuccess or by result code 2007.
     */
    private String headPic;
    private String shopPic;
    /**
     * Sent as the shop id on save; it stays 0 if save is pressed before the info response arrives.
     */
    private int shopId;
    /**
     * Chooses which image the next taken photo replaces. Each picture row sets it before showing
     * the dialog, and takeSuccess reads it.
     */
    private boolean isShopPic = false;

    /**
     * The save request sends these fields rather than the views' text; they change on info load
     * and on results 2005 and 2006.
     */
    private String sharetitle;
    private String sharecontent;

    @Event(R.id.ll_editname)
    private void editname(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2001);
        intent.putExtra("content",tv_shopname.getText().toString());
        startActivityForResult(intent,2001);
    }

    @Event(R.id.ll_editshopphone)
    private void editshopphone(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2002);
        intent.putExtra("content",tv_shopphone.getText().toString());
        startActivityForResult(intent,2002);
    }

    @Event(R.id.ll_editshopaddress)
    private void editshopaddress(View view){
        // Unlike the other rows, no current text is passed.
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2003);
        startActivityForResult(intent,2003);
    }

    @Event(R.id.ll_editsharecarry)
    private void editsharecarry(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2004);
        intent.putExtra("content",tv_shopcarry.getText().toString());
        startActivityForResult(intent,2004);
    }

    @Event(R.id.ll_editshopfree)
    private void editshopfree(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        // Uses code 2014 rather than continuing the 2001–2006 sequence.
        intent.putExtra("req",2014);
        intent.putExtra("content",tv_shopfree.getText().toString());
        startActivityForResult(intent,2014);
    }

    @Event(R.id.ll_editsharetitle)
    private void editsharetitle(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2005);
        intent.putExtra("content",tv_sharetitle.getText().toString());
        startActivityForResult(intent,2005);
    }

    @Event(R.id.ll_editsharecontent)
    private void editsharecontent(View view){
        Intent intent = new Intent(ctx,FdbEditItemActivity.class);
        intent.putExtra("req",2006);
        intent.putExtra("content",tv_sharecontent.getText().toString());
        startActivityForResult(intent,2006);
    }

    @Event(R.id.bt_saveshop)
    private void tosaveshop(View view){
        WeishopSaveShopParams params = new WeishopSaveShopParams();
        params.id = shopId;
        params.share_pic = headPic;
        params.customer_name = tv_shopname.getText().toString();
        params.customer_addr = tv_shopaddress.getText().toString();
        params.customer_tel = tv_shopphone.getText().toString();
        params.freight = tv_shopcarry.getText().toString();
        params.order_freight = tv_shopfree.getText().toString();
        // Checked sends 0 and unchecked sends 1; the info load reads 0 back as checked, so the
        // mapping round-trips.
        params.order_pay = cb_shoppay2.isChecked() ? 0 : 1;
        params.order_charge = cb_shoppay1.isChecked() ? 0 : 1;
        params.shopbanner = shopPic;
        params.share_title = sharetitle;
        params.share_content = sharecontent;
        showWait();
        x.http().get(params, new EmptyCallback(){
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result,CommonResp.class);
                if (resp.isCorrect()){
                    // The editor closes first; FdbOpenActivity then opens only when needAddGood is
                    // set.
                    finish();
                    if (needAddGood){
                        startActivity(new Intent(ctx,FdbOpenActivity.class));
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }


    /**
     * Launcher for this screen; the flag controls whether FdbOpenActivity opens after a successful
     * save.
     */
    public static void toThis(Context ctx,boolean needAddGood){
        Intent intent = new Intent(ctx,FdbEditActivity.class);
        intent.putExtra("needAddGood",needAddGood);
        ctx.startActivity(intent);
    }


    @Event(R.id.ll_editpic)
    private void editPic(View v){
        isShopPic = true;
        dialog.show();
    }

    /**
     * Item order matters: the click handler calls selectImage for index 0 and selectCam for index
     * 1.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};
    /**
     * Holds the builder rather than a dialog, so each show() builds and shows a new dialog.
     */
    private AlertDialog.Builder dialog = null;

    @Event(R.id.ll_edithead)
    private void edithead(View v){
        isShopPic = false;
        dialog.show();
    }

    @Override
    public AbsTakePhotoActivity.CropOptions getCrop() {
        return null;
    }

    @Override
    public void takeSuccess() {
        File file = getOutFile();
        MediaFileUtils.uploadFile(file);
        if (isShopPic){
            shopPic = "http://images.shop.example/" + file.getName();
            ImageLoader.loadCircleFile(ctx,iv_shop,file);
        }else {
            headPic = "http://images.shop.example/" + file.getName();
            ImageLoader.loadCircleFile(ctx,iv_head,file);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("设置店铺信息");

        dialog = new AlertDialog.Builder(this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    selectImage();
                } else if (1 == i) {
                    selectCam();
                }
            }
        });

        // Read here, not in a field initializer, because the intent is not available until the
        // activity is created.
        needAddGood = getIntent().getBooleanExtra("needAddGood",true);

        cb_shoppay1.setChecked(check1);
        cb_shoppay2.setChecked(check2);
        cb_shoppay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check1 = isChecked;
            }
        });
        cb_shoppay2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check2 = isChecked;
            }
        });

        showWait();
        x.http().get(new WeishopInfoParams(), new EmptyCallback(){
            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp resp = GsonUtils.fromJson(result,WeiShopInfoResp.class);
                if (resp.isCorrect()){
                    shopId = resp.data.shopid;
                    sharetitle = resp.data.share_title;
                    sharecontent = resp.data.share_content;
                    // A value of 0 means checked, matching the save mapping; cb_shoppay2 pairs
                    // with order_pay and cb_shoppay1 with order_charge.
                    cb_shoppay2.setChecked(resp.data.order_pay == 0);
                    cb_shoppay1.setChecked(resp.data.order_charge == 0);

                    headPic = resp.data.share_pic;
                    ImageLoader.loadCircle(ctx,iv_head,headPic,R.drawable.nohead,R.drawable.nohead);

                    shopPic = resp.data.shopbanner;
                    ImageLoader.loadUrl(ctx,iv_shop,shopPic);

                    // Empty server values leave the layout's default text in place, and the save
                    // then sends that text.
                    if (!TextUtils.isEmpty(resp.data.customer_name)){
                        tv_shopname.setText(resp.data.customer_name);
                    }

                    if (!TextUtils.isEmpty(resp.data.customer_tel)){
                        tv_shopphone.setText(resp.data.customer_tel);
                    }

                    if (!TextUtils.isEmpty(resp.data.customer_addr)){
                        tv_shopaddress.setText(resp.data.customer_addr);
                    }

                    if (!TextUtils.isEmpty(resp.data.freight)){
                        tv_shopcarry.setText(resp.data.freight);
                    }

                    if (!TextUtils.isEmpty(resp.data.order_freight)){
                        tv_shopfree.setText(resp.data.order_freight);
                    }

                    // Tests the field just set from this response, so the check matches testing
                    // resp.data.share_title.
                    if (!TextUtils.isEmpty(sharetitle)){
                        tv_sharetitle.setText(resp.data.share_title);
                    }

                    if (!TextUtils.isEmpty(sharecontent)){
                        tv_sharecontent.setText(resp.data.share_content);
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 2001:
                    tv_shopname.setText(data.getStringExtra("result"));
                    break;
                case 2002:
                    tv_shopphone.setText(data.getStringExtra("result"));
                    break;
                case 2003:
                    tv_shopaddress.setText(data.getStringExtra("result"));
                    break;
                case 2004:
                    tv_shopcarry.setText(data.getStringExtra("result"));
                    break;
                case 2005:
                    tv_sharetitle.setText(data.getStringExtra("result"));
                    sharetitle = tv_sharetitle.getText().toString();
                    break;
                case 2006:
                    tv_sharecontent.setText(data.getStringExtra("result"));
                    sharecontent = tv_sharecontent.getText().toString();
                    break;
                case 2014:
                    tv_shopfree.setText(data.getStringExtra("result"));
                    break;
                case 2007:
                    String path = data.getStringExtra("result");
                    ImageLoader.loadUrl(ctx, iv_shop, path);
                    // A path starting with "http" is stored as is. Any other value is treated as a
                    // local path and becomes the image host prefix plus the file name, for example
                    // /x/b.png becomes prefix + "b.png".
                    if (path.startsWith("http")){
                        shopPic = path;
                    }else {
                        shopPic = "http://images.shop.example/" + new File(path).getName();
                    }
                    break;
            }
        }
    }
}
