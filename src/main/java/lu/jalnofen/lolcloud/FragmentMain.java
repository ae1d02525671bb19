package lu.jalnofen.lolcloud;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen: account, path, uploads and the remote folder's content. Its two buttons are
 * handed to the activity, which decides what they do.
 */
public class FragmentMain extends Fragment {

    public interface MainFragmentListener {
        void actionMain1();

        void actionMain2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        view.findViewById(R.id.btnAction1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentListener) getActivity()).actionMain1();
            }
        });
        view.findViewById(R.id.btnAction2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentListener) getActivity()).actionMain2();
            }
        });

        return view;
    }
}
