/*
 * Base screen for the profile form, left to subclasses to finish through save(). onCreate inflates
 * the shared layout and gets an AccountViewModel. It shows the model's toast messages and keeps
 * the save button and the CPF field disabled while loading. A subclass must call
 * cameraGallerySetOptions before loadPicture, cameraGalleryRemoveFile or any picture result,
 * because fileProfileTemp is lateinit. A photo taken with the camera or picked from the gallery is
 * written into that file and then shown on btnImgProfile. The birth date and gender helpers read
 * their values from the form's own views.
 */
package br.com.dorlato.mobypharma.view.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.factory.AccountViewModelFactory
import br.com.dorlato.mobypharma.core.utils.DateUtil
import br.com.dorlato.mobypharma.core.viewmodel.AccountViewModel
import java.io.File
import java.util.Calendar

abstract class ProfileFieldsActivity : BaseActivity() {
    /**
     * Request code for both the camera and the gallery pick; onActivityResult ignores results
     * under any other code.
     */
    private val reqPicture = 1
    lateinit var viewModel: AccountViewModel
    val birthDate: Calendar = Calendar.getInstance()
    lateinit var fileProfileTemp: File
    /**
     * Read only inside the loading observer, so setting it takes effect on the next loading
     * change. When true, inputCPF stays disabled even after loading ends.
     */
    private var forceDisabledCPF = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_fields)
        viewModel = ViewModelProviders.of(this, AccountViewModelFactory(application)).get(AccountViewModel::class.java)
        viewModel.toastMessage.observe(this, Observer { showMessage(it) })
        // loading can be null before its first value; comparing with true treats null as not
        // loading, so the views start enabled.
        viewModel.loading.observe(this, Observer { loading ->
            findViewById<View>(R.id.btnSave).isEnabled = loading != true
            findViewById<View>(R.id.inputCPF).isEnabled = loading != true && !forceDisabledCPF
        })
        findViewById<View>(R.id.btnSave).setOnClickListener { save() }
    }

    abstract fun save()

    fun setForceDisabledCPF(disabled: Boolean) {
        forceDisabledCPF = disabled
    }

    fun cameraGallerySetOptions(dir: String, fileName: String) {
        fileProfileTemp = File(dir, fileName)
    }

    fun cameraGalleryRemoveFile() {
        fileProfileTemp.delete()
    }

    fun loadPicture() {
        // If nothing was written to the file yet, the image view keeps what it already shows.
        if (fileProfileTemp.exists()) findViewById<ImageView>(R.id.btnImgProfile).setImageBitmap(BitmapFactory.decodeFile(fileProfileTemp.path))
    }

    fun setBtnImgProfileOnClickListener() {
        AlertDialog.Builder(this).setItems(arrayOf(getString(R.string.label_camera), getString(R.string.label_gallery))) { _, which ->
            startActivityForResult(if (which == 0) Intent(MediaStore.ACTION_IMAGE_CAPTURE) else Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), reqPicture)
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == reqPicture && resultCode == RESULT_OK) {
            // pictures(data) gives byte arrays, and only the first is kept. When it gives none,
            // the file keeps its earlier bytes and loadPicture redraws those.
            pictures(data).firstOrNull()?.let { fileProfileTemp.writeBytes(it) }
            loadPicture()
        }
    }

    fun setBirthDateOnClickListener(calendar: Calendar) {
        findViewById<View>(R.id.inputBirthDate).setOnClickListener {
            // The picker opens on the date the calendar already holds, so reopening it starts from
            // the last pick.
            DatePickerDialog(this, { _, year, month, day ->
                calendar.set(year, month, day)
                findViewById<EditText>(R.id.inputBirthDate).setText(DateUtil.formatDate(calendar, DateUtil.Format.DATE_BR.string))
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /**
     * Returns 1 for radioMale and 2 for radioFemale. It returns 0 when another button is checked
     * or none is, since checkedRadioButtonId is then -1.
     */
    fun getSelectedGenderId() = when (findViewById<RadioGroup>(R.id.radioGender).checkedRadioButtonId) {
        R.id.radioMale -> 1
        R.id.radioFemale -> 2
        else -> 0
    }
}
