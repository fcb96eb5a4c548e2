package app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment base: onCreateView inflates getLayoutId() and runs initView; startLoad(params) runs
 * loadData(params) off the main thread and delivers the result to onDataLoaded on the main thread
 * while the view exists. A newer load supersedes an older one.
 */
public abstract class BaseFragment extends Fragment {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public BaseActivity activity;
    public View rootView;
    private int loadGeneration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null && getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            layoutId = getLayoutRes();
        }
        if (layoutId == 0) {
            layoutId = getLayoutResId();
        }
        rootView = inflater.inflate(layoutId, container, false);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        loadGeneration++;
        super.onDestroyView();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    // The view hook appears under several names in the subclasses; each falls through to the next.

    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        onViewReady(view, inflater, savedInstanceState);
    }

    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        onViewCreated6(view, inflater, savedInstanceState);
    }

    protected void onViewCreated6(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    // Background load.

    protected final void startLoad(final Object params) {
        final int generation = ++loadGeneration;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && isAdded() && getView() != null) {
                            onDataLoaded(params, result);
                        }
                    }
                });
            }
        });
    }

    protected final void loadWithType(int type) {
        startLoad(type);
    }

    protected final void reload() {
        startLoad(null);
    }

    protected final void restartLoader() {
        startLoad(null);
    }

    protected final void refreshView() {
        startLoad(null);
    }

    public void refresh() {
        startLoad(null);
    }

    protected Object loadData(Object params) {
        return loadInBackground(params);
    }

    protected Object loadInBackground(Object params) {
        return null;
    }

    protected void onDataLoaded(Object params, Object result) {
    }

    /** The playing audio changed. */
    public void onAudioChanged2(Audio audio) {
        onAudioChanged(audio);
    }

    public void onAudioChanged(Audio audio) {
    }

    /** Leaves this screen: pops the back stack when it has entries, else acts as back. */
    public void goBack() {
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void handleBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
