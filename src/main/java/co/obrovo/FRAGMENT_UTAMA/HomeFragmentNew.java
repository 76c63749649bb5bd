package co.obrovo.FRAGMENT_UTAMA;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.obrovo.R;

/**
 * The Home tab: the page of the shop's layout ("tampilan"), which Dashboard clears and reloads when its version
 * changes. Its scroll position tells whether the page is at the top.
 */
public class HomeFragmentNew extends Fragment {

    public boolean cache = true;
    private InfiniteScrollRecycle gulir;
    private LinearLayout linier_tampilan;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tampilan, container, false);
        linier_tampilan = view.findViewById(R.id.linier_tampilan);
        gulir = new InfiniteScrollRecycle(new LinearLayoutManager(getActivity()), null);
        ((NestedScrollView) view.findViewById(R.id.nested_tampilan)).setOnScrollChangeListener(gulir);
        return view;
    }

    public boolean isOnTop() {
        return gulir == null || gulir.checkCanScroolUp();
    }

    public void clearTampilan() {
        if (linier_tampilan != null) {
            linier_tampilan.removeAllViews();
        }
    }

    public void getdataTampilan() {
        cache = true;
    }
}
