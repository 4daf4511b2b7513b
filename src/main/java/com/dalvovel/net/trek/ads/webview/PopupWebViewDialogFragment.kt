/*
 * Shows a URL in a popup dialog that holds a web view and a close button. newInstance stores the
 * URL in the fragment arguments, onCreateView removes the title and inflates the binding, and
 * onViewCreated wires the close button and hands the stored URL to the web view's loadUrlAd.
 * onStart sizes the window to its content, centres it, makes its background transparent and dims
 * what lies behind it. show removes and re-adds this same instance in one transaction.
 */
package com.dalvovel.net.trek.ads.webview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.databinding.FragmentDialogPopupWebviewBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Every call to newInstance creates a separate fragment whose arguments carry the URL to load.
 */
internal class PopupWebViewDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView; initView and onViewCreated read it, so they must run after inflation or
     * lateinit access throws.
     */
    private lateinit var viewBinding: FragmentDialogPopupWebviewBinding

    private fun initView() {
        viewBinding.closePopupWebViewBtn.setOnClickListener {
            // Allowing state loss lets the close button work even after the host's state is saved,
            // where plain dismiss would throw.
            this@PopupWebViewDialogFragment.dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Key shared by newInstance, which writes the URL, and onViewCreated, which reads it back.
         */
        private const val URL = "Url"

        fun newInstance(urlString: String): PopupWebViewDialogFragment {
            val bundle = Bundle().apply {
                this.putString(URL, urlString)
            }
            // The URL is kept in the fragment arguments, which survive recreation.
            val fragment = PopupWebViewDialogFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // 移除Fragment title
        dialog?.requestWindowFeature(STYLE_NO_TITLE)

        viewBinding = FragmentDialogPopupWebviewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // A null dialog or window skips all styling.
        dialog?.window?.let{ window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val windowParams = window.attributes
            // 設置dialog背景色（透明閃閃）
            windowParams.dimAmount = 0.3f
            //dialog設定寬高
            windowParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // WRAP_CONTENT on both axes lets the inflated layout decide the dialog size.
            windowParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            //setting dialog顯示位置
            windowParams.gravity = Gravity.CENTER
            //apply dialog attributes
            window.attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        val arguments = this.arguments
        if (arguments != null) {
            // A missing argument bundle or URL leaves the web view without anything to load.
            arguments.getString(URL)?.let { urlString ->
                viewBinding.popupWebView.loadUrlAd(urlString)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        // Removing first means a second show on an already added instance re-adds it instead of
        // failing as already added; committing with state loss lets show run after state is saved.
        transaction.remove(this@PopupWebViewDialogFragment)
        transaction.add(this@PopupWebViewDialogFragment, tag)
        transaction.commitAllowingStateLoss()
    }

}
