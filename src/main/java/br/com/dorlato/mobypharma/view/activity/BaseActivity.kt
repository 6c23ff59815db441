package br.com.dorlato.mobypharma.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.dorlato.mobypharma.data.remote.Api
import java.io.ByteArrayOutputStream

abstract class BaseActivity : AppCompatActivity() {

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    fun confirm(title: String, message: String, positiveListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, null).show()
    }

    /** Calls the server off the main thread: [done] gets an accepted answer, a refusal's message is shown. */
    fun request(method: String, path: String, body: Any? = null, done: (Api.Response) -> Unit) {
        Thread {
            val response = Api.call(this, method, path, body)
            runOnUiThread { if (response.success) done(response) else showMessage(response.message) }
        }.start()
    }

    /** The pictures of a camera result (its thumbnail) or of a gallery result (each one picked). */
    fun pictures(data: Intent?): List<ByteArray> {
        val thumbnail = data?.extras?.get("data") as? Bitmap
        if (thumbnail != null) return listOf(ByteArrayOutputStream().also { thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray())
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        return uris.map { uri -> contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
    }
}
