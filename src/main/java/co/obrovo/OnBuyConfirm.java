package co.obrovo;

/**
 * Answer of the buy dialog {@link ItemSingleBuy}; id_varian is null for a product without variants.
 */
public interface OnBuyConfirm {

    void OnBuyConfirmed(String id_barang, String jumlah, String pesan, String id_varian);
}
