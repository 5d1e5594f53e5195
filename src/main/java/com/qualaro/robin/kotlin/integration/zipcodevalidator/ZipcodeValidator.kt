/*
 * Provides a zipcode entry field with a check button that asks a server, through a view model,
 * whether delivery is available, and then restyles itself to show the answer. A button click goes
 * to validateZipcode, which checks connectivity and then calls callZipcodeApi. That method sends
 * the request and handles the reply in its success and failure callbacks, which update the views,
 * the saved zipcode and the registered listener. The shared flag apiSuccess decides whether the
 * button means "check" or "remove". The host must call initViewModel and should register a
 * listener before the user checks a zipcode.
 */
package com.qualaro.robin.kotlin.integration.zipcodevalidator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import databinding.TemplateZipcodeValidatorBinding
import request.ZipcodeRequest
import utils.AppUtils
import utils.orDefault
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConfig2
import com.qualaro.robin.kotlin.data.model.response.ErrorResponse
import com.qualaro.robin.kotlin.logger
import com.qualaro.widget.other.FontTextView
import viewmodel.ZipcodeValidatorViewModel
import factory.ViewModelFactory
import localization.LoadingStrings
import localization.LocalizedStrings
import localization.RemoveStrings
import progress.ProgressManager
import online.himalayarudraksh.R
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Implements the zipcode check listener so the offline dialog opened in validateZipcode can call
 * back into onRetry.
 */
class ZipcodeValidator(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs),
    AppUtils.ZipcodeCheckListener {

    /**
     * Inflated with attachToParent true, so the template's views become children of this layout.
     * Property initializers run before the init block below, so binding is ready when setupViews
     * uses it.
     */
    var binding: TemplateZipcodeValidatorBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.template_zipcode_validator, this, true
        )
    /**
     * True only after a response whose status is "success"; the button click handler reads it to
     * choose between resetting the field and starting a new check.
     */
    var apiSuccess = false

    var zipcodeValidatorViewModel: ZipcodeValidatorViewModel? = null
    var zipcodeInterface: ZipcodeValidatorInterface? = null
    /**
     * Holds the progress dialog; showProgressDialog and dismissDialog check it so at most one is
     * shown at a time.
     */
    var dialog: AlertDialog? = null

    /**
     * Views are styled before listeners are attached, so the initial border colour and hint are
     * set without triggering the text watcher.
     */
    init {
        setupViews()
        setupListeners()
    }

    /**
     * Any exception thrown while dismissing is logged and swallowed, so the response callbacks
     * that call this still go on to update the views.
     */
    private fun dismissDialog() {
        try {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            logger.logException(e, true)
            e.printStackTrace()
        }
    }

    /**
     * The popup layout is inflated with a null root, which the lint suppression covers.
     */
    @SuppressLint("InflateParams")
    private fun showProgressDialog() {
        try {
            // Returns early when a dialog is already showing, so repeated clicks do not stack
            // dialogs. The dialog is made non-cancelable so it stays up until a response arrives.
            if (dialog != null && dialog!!.isShowing) {
                return
            }
            val layoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.template_progress_popup, null, false)
            view.findViewById<FontTextView>(R.id.loading_textview)
                .text = LoadingStrings.loadingDetailsText()
                .orDefault(this.resources.getString(R.string.loading_details_text))
            val dialogBuilder = AlertDialog.Builder(context, R.style.MyDialogTheme)
            dialogBuilder.setView(view)
            dialogBuilder.setCancelable(false)
            dialog = dialogBuilder.create()
            dialog?.show()
        } catch (e: Exception) {
            logger.logException(e, true)
            e.printStackTrace()
        }
    }

    // Retries the validation when requested from the offline dialog.
    override fun onRetry(source: String?) {
        validateZipcode()
    }

    /**
     * Needs an Activity context for the offline dialog; any exception, including a failed cast, is
     * only printed. When offline, no request is sent until the dialog calls onRetry.
     */
    fun validateZipcode() {
        try {
            if (AppUtils.isOnline(context)) {
                callZipcodeApi()
            } else {
                AppUtils.openZipcodeDialog(context as Activity, this, "ValidateZipcode")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends no request when initViewModel has not run, because the view model is still null. The
     * zipcode is trimmed, so " 12345 " is sent as "12345"; checktype is always "products".
     */
    fun callZipcodeApi() {
        showProgressDialog()
        zipcodeValidatorViewModel?.apply {
            val zipcodeRequest = ZipcodeRequest()
            zipcodeRequest.zipcode = binding.zipcodeEditText.text.toString().trim()
            zipcodeRequest.appid = AppConfig.APP_ID
            zipcodeRequest.checktype = "products"
            // Success callback. It reports the fetch as completed and hides both progress
            // indicators before looking at the status field.
            checkZipcode(zipcodeRequest, { responseBody ->
                val jsonObject = JSONObject(responseBody.string())
                zipcodeInterface?.onFetchStateChanged(true)
                dismissDialog()
                ProgressManager.hideProgress(context as Activity)
                try {
                    // A body without a "status" key changes nothing beyond the completed-fetch
                    // report and the hidden progress.
                    if (jsonObject.has("status")) {
                        binding.deliveryStatusText.visibility = View.VISIBLE
                        // The comparison ignores case, so "SUCCESS" also counts. On success the
                        // zipcode is saved, the field is locked, and the button turns into a grey
                        // "remove" action.
                        if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                            apiSuccess = true
                            AppUtils.setZipcodeSaved(context, binding.zipcodeEditText.text.toString().trim())
                            zipcodeInterface?.onValidationChanged(true)
                            binding.deliveryStatusText.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.zapiet_green_color
                                )
                            )
                            binding.checkButton.text = RemoveStrings.removeButtonText()
                                .orDefault(resources.getString(R.string.remove_button_title))
                            binding.checkButton.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.grey
                                )
                            )
                            binding.zipcodeEditText.isEnabled = false
                            setGradientColor(ContextCompat.getColor(context, R.color.grey))
                            setDeliveryStatusDrawable(R.drawable.ic_truck_green)
                        } else {
                            AppUtils.setZipcodeSaved(context, AppConfig.EMPTY_STRING)
                            zipcodeInterface?.onValidationChanged(false)
                            binding.checkButton.text = LocalizedStrings.recheckButtonTitle()
                                .orDefault(resources.getString(R.string.cart_page_zipcode_validator_button_recheck))
                            binding.deliveryStatusText.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.zapiet_red_color
                                )
                            )
                            setGradientColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.zapiet_red_color
                                )
                            )
                            setDeliveryStatusDrawable(R.drawable.ic_truck_red)
                            apiSuccess = false
                        }
                        // When present, the server message replaces the status text in both the
                        // success and non-success cases.
                        if (jsonObject.has("message")) {
                            binding.deliveryStatusText.text = jsonObject.getString("message")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { throwable ->
                dismissDialog()
                zipcodeInterface?.onValidationChanged(false)
                apiSuccess = false
                AppUtils.setZipcodeSaved(context, AppConfig.EMPTY_STRING)
                binding.checkButton.text = LocalizedStrings.recheckButtonTitle().orDefault(
                    resources.getString(R.string.cart_page_zipcode_validator_button_recheck)
                )
                binding.deliveryStatusText.setTextColor(ContextCompat.getColor(context, R.color.zapiet_red_color))
                setGradientColor(ContextCompat.getColor(context, R.color.zapiet_red_color))
                setDeliveryStatusDrawable(R.drawable.ic_truck_red)
                val errorTypeToken = object : TypeToken<ErrorResponse?>() {}.type
                // For an HTTP error, the error body is parsed as ErrorResponse, and a missing body
                // or message falls back to the generic message. Any other throwable always shows
                // the generic message.
                val errorString: String = if (throwable is HttpException) {
                    val gson = Gson()
                    val errorResponse: ErrorResponse? =
                        gson.fromJson(throwable.response()?.errorBody()?.charStream(), errorTypeToken)
                    errorResponse?.message.orDefault(resources.getString(R.string.generic_error_message))
                } else {
                    resources.getString(R.string.generic_error_message)
                }
                binding.deliveryStatusText.text = errorString
                binding.deliveryStatusText.visibility = View.VISIBLE
            })
        }
    }

    fun setupViews() {
        setGradientColor(ContextCompat.getColor(context, R.color.grey))
        // The flag chooses free text or digits only for the keyboard.
        if (AppConfig2.textZipcodeEnabled) {
            binding.zipcodeEditText.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            binding.zipcodeEditText.inputType = InputType.TYPE_CLASS_NUMBER
        }

        binding.zipcodeEditText.hint = LocalizedStrings.pincodeHint()
            .orDefault(resources.getString(R.string.enter_pincode_hint))
        binding.zipcodeEditText.alpha = 1.0f
        binding.zipcodeEditText.typeface = AppConfig.TYPEFACE_DEFAULT
        binding.checkButton.text = LocalizedStrings.checkButtonTitle().orDefault(
            resources.getString(
                R.string.cart_page_zipcode_validator_button_check
            )
        )
        // The padding between the truck icon and the status text is given in pixels.
        binding.deliveryStatusText.compoundDrawablePadding = 10
        binding.checkButton.setBackgroundColor(Color.TRANSPARENT)
        binding.checkButton.setTextColor(Color.parseColor(AppConfig.BUY_BUTTON_COLOR))
    }

    fun setupListeners() {
        // The border is black while the field has focus and grey otherwise.
        binding.zipcodeEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setGradientColor(ContextCompat.getColor(context, R.color.black))
            } else {
                setGradientColor(ContextCompat.getColor(context, R.color.grey))
            }
        }
        binding.zipcodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit hides the previous result, so an old status is never shown next to a
            // different zipcode.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setGradientColor(ContextCompat.getColor(context, R.color.black))
                binding.deliveryStatusText.visibility = GONE
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.checkButton.setOnClickListener {
            // After a successful check the button acts as "remove": it reports the zipcode as not
            // fetched and not valid, restores the check title and colour, unlocks the field, and
            // clears the saved zipcode.
            if (apiSuccess) {
                zipcodeInterface?.onFetchStateChanged(false)
                zipcodeInterface?.onValidationChanged(false)
                binding.checkButton.text = LocalizedStrings.checkButtonTitle().orDefault(
                    resources.getString(
                        R.string.cart_page_zipcode_validator_button_check
                    )
                )
                binding.checkButton.setTextColor(Color.parseColor(AppConfig.BUY_BUTTON_COLOR))
                binding.zipcodeEditText.isEnabled = true
                // Clearing the text also fires onTextChanged, which hides the status and sets the
                // border to black.
                binding.zipcodeEditText.setText(AppConfig.EMPTY_STRING)
                AppUtils.setZipcodeSaved(context, AppConfig.EMPTY_STRING)
                apiSuccess = false
            } else {
                // The emptiness check uses the untrimmed text. A field holding only spaces passes
                // here and is then trimmed to an empty zipcode in callZipcodeApi.
                if (binding.zipcodeEditText.text.toString().isNotEmpty()) {
                    validateZipcode()
                } else {
                    AppUtils.showToast(
                        context, LocalizedStrings.enterZipcodeToast().orDefault(
                            resources.getString(R.string.cart_page_toast_enter_zipcode)
                        )
                    )
                }
            }
        }
    }

    /**
     * Places the drawable at the start of the status text and sizes it to its intrinsic bounds.
     */
    fun setDeliveryStatusDrawable(id: Int) {
        val drawable = ResourcesCompat.getDrawable(context.resources, id, context.theme)
        binding.deliveryStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Builds a new rectangle with a 2 px stroke in the given colour and 10 px corners for each
     * call, replacing the container's background.
     */
    fun setGradientColor(color: Int) {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = 10f
        shape.setStroke(2, color)
        binding.zipcodeContainer.background = shape
    }

    /**
     * ViewModelProvider gives back the same view model for the same owner, so repeated calls share
     * one instance scoped to that owner.
     */
    fun initViewModel(viewModelStoreOwner: ViewModelStoreOwner) {
        val factory = ViewModelFactory(context)
        zipcodeValidatorViewModel = ViewModelProvider(viewModelStoreOwner, factory).get(
            ZipcodeValidatorViewModel::class.java
        )
    }

    /**
     * onValidationChanged reports whether the current zipcode is accepted. onFetchStateChanged
     * reports true when a response arrives and false when the user removes an accepted zipcode.
     */
    interface ZipcodeValidatorInterface {
        fun onValidationChanged(valid: Boolean)
        fun onFetchStateChanged(completed: Boolean)
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setZipcodeValidatorListerner(zipcodeValidatorInterface: ZipcodeValidatorInterface) {
        zipcodeInterface = zipcodeValidatorInterface
    }
}
