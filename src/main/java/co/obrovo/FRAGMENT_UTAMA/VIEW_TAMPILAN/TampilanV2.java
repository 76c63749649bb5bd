package co.obrovo.FRAGMENT_UTAMA.VIEW_TAMPILAN;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import co.obrovo.R;

/**
 * Drives the v2 dashboard: the balance card, and the header image, shown only on the Home tab while its page is
 * scrolled to the top.
 */
public class TampilanV2 {

    private final View cardSaldo;
    private ImageView header;

    public TampilanV2(Activity activity) {
        cardSaldo = activity.findViewById(R.id.linier_saldo);
    }

    public void hideCardSaldo() {
        cardSaldo.setVisibility(View.GONE);
    }

    public void showCardSaldo() {
        cardSaldo.setVisibility(View.VISIBLE);
    }

    public void setImageViewHeader(ImageView header) {
        this.header = header;
    }

    public void setOpen(boolean onHomeTab, boolean homeIsOnTop) {
        if (header != null) {
            header.setVisibility(onHomeTab && homeIsOnTop ? View.VISIBLE : View.GONE);
        }
    }
}
