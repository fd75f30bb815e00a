/*
 * Hosts a live-room overlay whose layout supplies top-info and bottom child fragments, and adds
 * message, floating and showy child fragments into the same root container at runtime. The caller
 * must pass room and init data through setLiveData before the view is created. onViewCreated binds
 * that data into the two layout fragments, and onStart adds the three others. Getters hand each
 * child to the owning screen.
 */
package com.rensatro.tklive.activity.pusher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.LiveRoom
import com.sdyjjj.yjys.R

class LiveBaseViewFragment : Fragment() {

    /**
     * Set only by setLiveData; both are lateinit, so onViewCreated or the add methods throw if
     * they run before it.
     */
    private lateinit var mLiveInfo: LiveRoom
    private lateinit var mLiveInit: LiveInit

    private lateinit var mViewContainer: FrameLayout
    private lateinit var mTopFragment: ChildViewTopInfoFragment
    private lateinit var mBotFragment: ChildViewBottomFragment

    /**
     * Null until onStart first adds the fragment; the null check in each add method stops a
     * repeated onStart from adding a second copy.
     */
    private var messageFragment: ChildViewMessageFragment? = null
    private var floatingFragment: ChildViewFloatingFragment? = null
    private var showyFragment: ChildViewShowyFragment? = null

    private fun addShowyFragment() {
        if (showyFragment == null) {
            val showyFragment = ChildViewShowyFragment()
            childFragmentManager.beginTransaction()
                .add(mViewContainer.id, showyFragment, "javaClass")
                .commit()
            this.showyFragment = showyFragment
        }
    }

    private fun addFloatingFragment() {
        if (floatingFragment == null) {
            // The init data is set before the transaction is committed, so the child holds it once
            // attached.
            val floatingFragment = ChildViewFloatingFragment().apply {
                setLiveInit(this@LiveBaseViewFragment.mLiveInit)
            }
            childFragmentManager.beginTransaction()
                .add(mViewContainer.id, floatingFragment, "javaClass")
                .commit()
            this.floatingFragment = floatingFragment
        }
    }

    private fun addMessageFragment() {
        if (messageFragment == null) {
            val messageFragment = ChildViewMessageFragment().apply {
                setLiveInit(this@LiveBaseViewFragment.mLiveInit)
            }
            childFragmentManager.beginTransaction()
                .add(mViewContainer.id, messageFragment, "javaClass")
                .commit()
            this.messageFragment = messageFragment
        }
    }

    fun getBottomFragment(): ChildViewBottomFragment {
        return mBotFragment
    }

    fun getFloatingFragment(): ChildViewFloatingFragment? {
        return floatingFragment
    }

    fun getMessageFragment(): ChildViewMessageFragment? {
        return messageFragment
    }

    fun getShowyFragment(): ChildViewShowyFragment? {
        return showyFragment
    }

    fun getTopInfoFragment(): ChildViewTopInfoFragment {
        return mTopFragment
    }

    fun setLiveData(liveInfo: LiveRoom, liveInit: LiveInit) {
        this.mLiveInfo = liveInfo
        this.mLiveInit = liveInit
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false and the root view must be a FrameLayout, because onViewCreated
        // casts it.
        return inflater.inflate(R.layout.fragment_live_base_view, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Transactions run in commit order, so in the FrameLayout the showy view stacks above
        // floating, and floating above message.
        addMessageFragment()
        addFloatingFragment()
        addShowyFragment()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Its id is the target for the fragments added in onStart.
        mViewContainer = view as FrameLayout
        // These two are declared in the layout and found by id; the casts throw if those ids hold
        // other fragment types.
        mTopFragment =
            childFragmentManager.findFragmentById(R.id.fragmentTopInfo) as ChildViewTopInfoFragment
        mBotFragment =
            childFragmentManager.findFragmentById(R.id.fragmentBot) as ChildViewBottomFragment
        mTopFragment.bindLive(mLiveInfo, mLiveInit)
        mBotFragment.bindLiveData(mLiveInfo, mLiveInit)
    }
}
