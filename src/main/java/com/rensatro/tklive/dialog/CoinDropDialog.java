/*
 * Shows a full-screen, transparent, undimmed coin-rain overlay that plays a coin sound, drops a
 * burst of coin images and then closes itself. onViewCreated builds the Barrage on the layout's
 * fall view and schedules two handler messages: message 0 at 500 ms runs the drop, and message 1
 * at 2500 ms dismisses the dialog. The SoundPool, sound id, loaded flag and coin bitmap are static
 * and shared by all instances. Only the first instance that finds them unset loads them.
 * Launcher.show creates a new dialog each time it is called.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.liuzhuang.library.Barrage;
import com.rensatro.tklive.databinding.DialogCoinDropBinding;
import com.blankj.utilcode.util.ScreenUtils;
import com.sdyjjj.yjys.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CoinDropDialog extends AppCompatDialogFragment implements DialogInterface {

    public static final class Launcher {

        private Launcher() {
        }

        public final void show(FragmentManager manager) {
            new CoinDropDialog().show(manager, CoinDropDialog.class.getName());
        }
    }

    /**
     * Shared entry point; callers use launcher.show(manager) instead of building the fragment
     * themselves.
     */
    public static final Launcher launcher = new Launcher();

    private DialogCoinDropBinding binding;
    private Random random = new Random();
    private Barrage barrage;
    private Disposable disposable;

    /**
     * Holds one stream at most, so a new coin sound takes the place of one that is still playing.
     */
    private static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * -1 means no load has started; onViewCreated uses it so the sound file is loaded once for
     * every instance.
     */
    private static int soundId = -1;
    /**
     * Set by the load-complete listener; until then the drop runs without sound.
     */
    private static boolean soundLoaded = false;

    private static Bitmap coinBitmap;

    /**
     * Runs handleMessage on the Looper of the thread that constructs the dialog.
     */
    private final Handler handler = new Handler(this::handleMessage);

    // 0：掉落金币；1：关闭弹窗
    private boolean handleMessage(@NonNull Message msg) {

        switch (msg.what) {
            case 0:
                // Skips the drop if the fragment is no longer attached when the delayed message
                // arrives, since barrage and resources belong to the attached view.
                if (isAdded()) {

                    if (soundLoaded) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                    }

                    List<com.android.liuzhuang.library.model.BarrageDo> items = new ArrayList<>();
                    // Each of the 50 coins gets a random start delay of 0 to 499 ms, an x offset
                    // of 0 to 999 and a y offset of 0 to 4. For example, nextInt(5) returning 0
                    // gives speed 1 and returning 4 gives speed 5.
                    for (int i = 0; i < 50; i++) {
                        com.android.liuzhuang.library.model.BarrageDo.Builder builder = new com.android.liuzhuang.library.model.BarrageDo.Builder();
                        builder.setDelay(random.nextInt(500));
                        builder.setOffsetX(random.nextInt(1000));
                        builder.setOffsetY(random.nextInt(5));
                        builder.setImage(coinBitmap);
                        builder.setImageConfig(new com.android.liuzhuang.library.model.BarrageDo.ImageConfig(100, 100, 0, 0));
                        builder.setRotateImage(false);

                        builder.setSpeed(1 + random.nextInt(5));
                        builder.setAcceleration(2);
                        com.android.liuzhuang.library.model.BarrageDo item = builder.build();
                        items.add(item);
                    }
                    barrage.addDataList(items);
                    barrage.start();
                }
                break;
            case 1:
                dismiss();
                break;
        }

        return true;
    }

    public CoinDropDialog() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogCoinDropBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Drops any pending drop or dismiss message so neither runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            disposable.dispose();
        }
        barrage.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touches outside the coins do not close the overlay; it closes on the scheduled
            // dismiss.
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The window covers the whole screen with a transparent background, and dimAmount
                // 0 below keeps the screen behind it fully visible.
                window.setLayout(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barrage = new Barrage(requireContext(), binding.fallView);

        // The decoded bitmap is kept in the static field and reused by every later dialog.
        if (coinBitmap == null) {
            coinBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coin);
        }

        if (soundId == -1) {
            soundId = soundPool.load(requireContext(), R.raw.coin, 1);
            // The listener only flips the shared flag, so a sound that is still loading is skipped
            // by the first drop and played by later ones.
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                soundLoaded = true;
            });
        }

        // Sets the drop at 500 ms and the dismiss 2000 ms later, giving the coins two seconds on
        // screen before the dialog closes.
        handler.sendEmptyMessageDelayed(0, 500);
        handler.sendEmptyMessageDelayed(1, 500 + 2000);
    }

    @Override
    public void cancel() {

    }
}
