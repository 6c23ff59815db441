/*
 * Sends typed text as a TEXT order through BaseActivity.request, using the shared send layout.
 * Only an accepted answer sets RESULT_OK and closes the screen; on a refusal the message is shown
 * and the typed text stays.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import br.com.dorlato.mobypharma.R

class OrderInsertActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)
        setTitle(R.string.label_add_order_text)
        findViewById<View>(R.id.btnSend).setOnClickListener {
            request("POST", "orders", mapOf("type" to "TEXT", "text" to findViewById<EditText>(R.id.inputText).text.toString())) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
