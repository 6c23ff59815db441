/*
 * Asks for an e-mail on the shared send layout and requests a password reset through
 * AccountViewModel. The server's message arrives through toastMessage and is shown whether or not
 * the reset was accepted. The screen closes only on an accepted answer.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.factory.AccountViewModelFactory
import br.com.dorlato.mobypharma.core.viewmodel.AccountViewModel

class ForgotPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)
        val viewModel = ViewModelProviders.of(this, AccountViewModelFactory(application)).get(AccountViewModel::class.java)
        val input = findViewById<EditText>(R.id.inputText).apply { setHint(R.string.hint_email) }
        viewModel.toastMessage.observe(this, Observer { showMessage(it) })
        findViewById<View>(R.id.btnSend).setOnClickListener {
            // Each tap starts a new request and observes its own LiveData.
            viewModel.resetPassword(input.text.toString()).observe(this, Observer { if (it.success) finish() })
        }
    }
}
