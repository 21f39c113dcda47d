/*
 * Exercises the binder base types against local Binder objects. A BaseCredentialProxy subclass
 * sends requests to a service that checks its interface token and answers with or without an
 * exception. A CredentialCallbacksStub subclass is driven by hand as the receiving end. Every call
 * that reaches dispatch is logged to calls, and the final assertion shows which calls arrived and
 * in what order.
 */
package app.credentials.internal

import org.robolectric.annotation.Config
import android.app.Application
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CredentialBinderTest {
    private val calls = mutableListOf<String>()

    /**
     * Builds each request with createRequestParcel and sends it with transactChecked. The service
     * enforces its own token, so the request parcel carries that token regardless of the
     * descriptor argument.
     */
    private class Proxy(remote: IBinder) : BaseCredentialProxy(remote, "unused") {
        fun send(code: Int, text: String) {
            val data = createRequestParcel()
            data.writeString(text)
            // An exception the service writes into the reply is rethrown here, which is why the
            // "bad" send throws IllegalStateException.
            transactChecked(code, data)
        }
    }

    // The service end of the proxy: checks its token and answers "bad" with an exception.
    private val service = object : Binder() {
        // enforceInterface throws SecurityException when the parcel's token does not match, before
        // anything is read or logged.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService")
            val text = data.readString()!!
            calls += "$code:$text"
            if (text == "bad") reply!!.writeException(IllegalStateException("refused")) else reply!!.writeNoException()
            return true
        }
    }

    private val callbacks = object : CredentialCallbacksStub("unused") {
        // Runs only after the stub has accepted the callbacks token. It replies with no exception
        // followed by a string echoing the input.
        override fun dispatchTransaction(code: Int, data: Parcel, reply: Parcel, flags: Int): Boolean {
            val text = data.readString()
            checkParcelFullyConsumed(data)
            calls += "callback $code:$text"
            reply.writeNoException()
            reply.writeString("got $text")
            return true
        }
    }

    @Test
    fun callsAndAnswersCrossTransactAndOnTransact() {
        val proxy = Proxy(service)
        proxy.send(3, "hello")
        assertThrows(IllegalStateException::class.java) { proxy.send(4, "bad") }
        assertSame(service, proxy.asBinder())

        // The callback side is called like a remote client would call it: token, payload,
        // transact, then the exception header is read before the result.
        val data = Parcel.obtain()
        data.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks")
        data.writeString("done")
        val reply = Parcel.obtain()
        callbacks.transact(7, data, reply, 0)
        reply.readException()
        assertEquals("got done", reply.readString())

        // The service token is not the callbacks token: the stub refuses the call before dispatching it.
        assertThrows(SecurityException::class.java) { Proxy(callbacks).send(8, "wrong door") }
        // The "bad" call is logged even though it threw, because it was received before the
        // exception was written. The wrong-token call never reached dispatch, so it left no entry.
        assertEquals(listOf("3:hello", "4:bad", "callback 7:done"), calls)
    }
}
