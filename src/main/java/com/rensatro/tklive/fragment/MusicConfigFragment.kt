/*
 * Settings screen for microphone volume, background-music volume and ear monitoring. Each slider
 * runs 0–100 and is applied to the audio engine at once. Its 0–1 fraction is saved to preferences
 * only after 2 seconds with no further movement, with handler messages 0 (mic) and 1 (music)
 * acting as debounce timers. The ear-monitoring switch posts an event and saves straight away.
 * Closing the view saves any volume still waiting on a timer.
 */
package com.rensatro.tklive.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.databinding.FragmentMusicConfigBinding
import com.rensatro.tklive.util.PrefsHelper
import com.google.android.material.slider.Slider
import com.landalin.xlib.eventbus.EventBus
import com.tencent.liteav.audio.TXAudioEffectManagerImpl

class MusicConfigFragment : BaseFragment() {

    private lateinit var binding: FragmentMusicConfigBinding
    /**
     * One listener serves both sliders; onVolumeSliderChanged tells them apart by comparing the
     * slider with the bound views.
     */
    private val volumeListener = Slider.OnChangeListener { slider, value, fromUser ->
        onVolumeSliderChanged(slider, value, fromUser)
    }
    private val earMonitorListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onEarMonitorChanged(buttonView, isChecked)
    }

    /**
     * Announces the new switch state on the event bus, then stores it so onViewCreated can restore
     * it next time.
     */
    private fun onEarMonitorChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val poster = EventBus.sender(EventCodes.EAR_MONITORING_CHANGED)
        poster.setValues(isChecked)
        poster.post()
        PrefsHelper.putPref("live_ear_monitoring", isChecked)
    }

    /**
     * Runs the delayed saves: message 0 carries the mic fraction and message 1 the music fraction,
     * each as a Float.
     */
    private val handler = Handler {
        when (it.what) {
            0 -> {
                // 说明MIC音量
                saveMicVolume(it.obj as Float)
            }
            1 -> {
                // 说明背景音乐音量
                saveBgmVolume(it.obj as Float)
            }
        }
        return@Handler true
    }

    /**
     * Stored as a fraction with a default of 0.5, which the slider shows as 50.
     */
    private val micVolume: Float get() = PrefsHelper.getPref("live_mic_volume", 0.5f)
    private val bgmVolume: Float get() = PrefsHelper.getPref("live_bgm_volume", 0.5f)

    /**
     * Example: dragging the mic slider to 40 sets capture volume 40 now, drops any pending message
     * 0 and queues 0.4, so only the last value within 2 s is saved.
     */
    private fun onVolumeSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        if (slider == binding.sliderMicVolume) {
            // 说明MIC音量
            val volume = value / 100f
            if (handler.hasMessages(0)) {
                handler.removeMessages(0)
            }
            val msg = handler.obtainMessage(0)
            msg.obj = volume
            handler.sendMessageDelayed(msg, 2000)
            TXAudioEffectManagerImpl.getAutoCacheHolder().setVoiceCaptureVolume(value.toInt())
        } else if (slider == binding.sliderMusicVolume) {
            // 说明背景音乐音量
            val volume = value / 100f
            if (handler.hasMessages(1)) {
                handler.removeMessages(1)
            }
            val msg = handler.obtainMessage(1)
            msg.obj = volume
            handler.sendMessageDelayed(msg, 2000)
            TXAudioEffectManagerImpl.getAutoCacheHolder().setAllMusicVolume(value.toInt())
        }
    }

    private fun saveBgmVolume(volume: Float) {
        PrefsHelper.putPref("live_bgm_volume", volume)
    }

    private fun saveMicVolume(volume: Float) {
        PrefsHelper.putPref("live_mic_volume", volume)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMusicConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values are restored before the listeners are attached, so restoring neither triggers a
        // save nor re-applies the volume.
        binding.sliderMusicVolume.value = bgmVolume * 100f
        binding.sliderMusicVolume.addOnChangeListener(volumeListener)
        binding.sliderMicVolume.value = micVolume * 100f
        binding.sliderMicVolume.addOnChangeListener(volumeListener)

        // Set before the listener is added, so restoring the state posts no event.
        binding.switchEarMonitoring.isChecked = PrefsHelper.getPref("live_ear_monitoring", false)
        binding.switchEarMonitoring.setOnCheckedChangeListener(earMonitorListener)
    }

    /**
     * A pending message means the last slider move is unsaved; its value is saved now from the
     * still-bound slider.
     */
    override fun onDestroyView() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0)
            saveMicVolume(binding.sliderMicVolume.value / 100f)
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1)
            saveBgmVolume(binding.sliderMusicVolume.value / 100f)
        }
        super.onDestroyView()
    }
}
