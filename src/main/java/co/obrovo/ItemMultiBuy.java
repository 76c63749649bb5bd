/*
 * Lets the single-product buy dialog handle products with variants and turns its answer into a
 * cart request. showDialog builds an ItemSingleBuy, hands it the variant list and registers this
 * object, so the dialog's confirmation lands in OnBuyConfirmed. OnBuyConfirmed posts to cart.php
 * and shows a progress dialog. OkhttpRequester then closes that dialog and calls onTaskCompleted
 * or onTimeOut, and each of these reports the outcome in a toast.
 */
package co.obrovo;

import android.app.Activity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a product with variants to the cart: the variant, its options and the quantity are picked in the dialog of
 * {@link ItemSingleBuy}, and the choice is posted to the cart.
 */
public class ItemMultiBuy implements OnBuyConfirm, AsyncTaskCompleteListener {

    private final Activity activity;
    private final String id_barang;
    private final String nama_barang;
    private final ArrayList<ListVarian> listVarian;

    public ItemMultiBuy(Activity activity, String id_barang, String nama_barang, ArrayList<ListVarian> listVarian) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.listVarian = listVarian;
    }

    public void showDialog() {
        ItemSingleBuy item = new ItemSingleBuy(activity, id_barang, nama_barang, 0, null, null, null);
        item.showDialog();
        item.setVarianTipe(listVarian, null);
        // Registers this object as the OnBuyConfirm listener, so the dialog's confirm leads to the
        // cart request below.
        item.onBuyConfirmed(this);
    }

    @Override
    public void OnBuyConfirmed(String id_barang, String jumlah, String pesan, String id_varian) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", activity.getString(R.string.helpclient) + "transaksi/cart.php");
        params.put("r", activity.getString(R.string.width_sign_title));
        params.put("id_barang", id_barang);
        params.put("id_user", GueUtils.id_user(activity));
        params.put("id_varian", id_varian);
        params.put("jumlah", jumlah);
        params.put("catatan", pesan);
        // The requester posts its callbacks to the main looper. When this runs on the main thread,
        // its dialog removal therefore comes after the progress dialog shown next, even for a
        // quick reply.
        new OkhttpRequester(activity, params, 1, this);
        GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Menambahkan item ke keranjang", false);
    }

    @Override
    public void onTaskCompleted(String response, int requestId) {
        try {
            // Success needs {"cart":[{"status":"ok",...}]}. Any other status, a missing key or
            // malformed JSON falls through to the error toast below.
            if (new JSONObject(response).getJSONArray("cart").getJSONObject(0).optString("status").equals("ok")) {
                Toasty.success(activity, nama_barang + " telah ditambahkan ke keranjang", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException ignored) {
        }
        Toasty.error(activity, "Item gagal ditambahkan", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeOut() {
        // Also reached for non-2xx replies and requests that could not be built, since
        // OkhttpRequester reports both as timeouts.
        Toasty.error(activity, "Item gagal ditambahkan", Toast.LENGTH_LONG).show();
    }
}
