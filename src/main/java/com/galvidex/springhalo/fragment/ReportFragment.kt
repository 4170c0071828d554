/*
 * A bottom sheet that drops one entry from a shared feed list and sends a not-interested report
 * for it. The caller passes in the list, its adapter, a tab and a trace id, then calls
 * setRemoveIndex before any button can be pressed. Each of the three buttons reports with type 1,
 * 2 or 3 and removes the entry. It then notifies the adapter and dismisses the sheet. The network
 * request runs asynchronously, and the local removal does not wait for its result.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvidex.springhalo.R
import com.galvidex.springhalo.adapter.FeedsAdapter
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ReportFragment(
    private val mDataList: MutableList<IFeedType>,
    private val adapter: FeedsAdapter,
    private val mTab: String,
    private val mTracker: String
) : BottomSheetDialogFragment(),
    View.OnClickListener {

    // Position of the item in mDataList that this dialog removes
    private var removeIndex: Int = -1

    /**
     * This must run before removeAt, because it reads the entry at removeIndex. Entries that are
     * not Feed send no request but are still removed by onClick. The payload holds the feed id,
     * tab, chosen type and trace id. A result shows a toast, and onError does nothing.
     */
    private fun reportNotInterest(type: Int) {
        if (mDataList[removeIndex] is Feed) {
            val data: Feed = mDataList[removeIndex] as Feed
            val map: HashMap<String, Any> = HashMap<String, Any>()
            map.put("id", data.id)
            map.put("tab", mTab)
            map.put("type", type)
            map.put("traceId", mTracker)
            NetworkManager.request.notInterested(map)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Any) {
                        ToastUtils.showShort("删除成功")
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_report, container, false)
        // All three buttons share this fragment's onClick.
        rootView.findViewById<Button>(R.id.button10).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.button11).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.button12).setOnClickListener(this)
        return rootView
    }

    /**
     * The index must be a valid position in mDataList; with the default of -1, any button press
     * would fail on list access.
     */
    fun setRemoveIndex(index: Int) {
        removeIndex = index
    }


    /**
     * In each button branch, the report is sent before removal, then the adapter is notified. For
     * example, with 5 entries and index 2, after removal the size is 4, so rows 2 onward are
     * marked changed with count 4.
     */
    override fun onClick(p0: View?) {
        if (p0 == null) return
        when (p0.id) {
            R.id.button10 -> {
                reportNotInterest(1)
                mDataList.removeAt(removeIndex)
                adapter.notifyItemRemoved(removeIndex)
                adapter.notifyItemRangeChanged(removeIndex, mDataList.size)
                dismiss()
            }
            R.id.button11 -> {
                reportNotInterest(2)
                mDataList.removeAt(removeIndex)
                adapter.notifyItemRemoved(removeIndex)
                adapter.notifyItemRangeChanged(removeIndex, mDataList.size)
                dismiss()
            }
            R.id.button12 -> {
                reportNotInterest(3)
                mDataList.removeAt(removeIndex)
                adapter.notifyItemRemoved(removeIndex)
                adapter.notifyItemRangeChanged(removeIndex, mDataList.size)
                dismiss()
            }
            else -> {
                dismiss()
            }

        }
    }


}
