/*
 * Collects a PIN in two passes through one text field inside an AlertDialog. A TextWatcher acts
 * whenever the field holds four characters. On the first pass it stores the parsed number in
 * saveTmpPwd, clears the field and retitles the dialog to ask for confirmation. On the second pass
 * it compares the new entry with the stored value and either hands it to listener and dismisses,
 * or shows a toast and starts over.
 */
package info.weldanix.notepad_alarmclock.view.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputEditText

import info.weldanix.notepad_alarmclock.R

/**
 * Asks for a 4-digit PIN twice and passes it to listener as an Int only when both entries match.
 * One that the system makes anew after the process was killed has no listener.
 */
class PasswordOnEnterDialog(val listener: (password: Int) -> Unit = {}) : DialogFragment() {
    companion object {
        fun getInstance(listener: (Int) -> Unit): PasswordOnEnterDialog = PasswordOnEnterDialog(listener)
    }


    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Keeps this fragment instance, and with it its listener, across configuration changes
        // instead of creating a new one.
        retainInstance = true
        // -1 means the first entry has not been captured yet.
        var saveTmpPwd = -1

        val builder = AlertDialog.Builder(activity as Context)
        val inflater = requireActivity().layoutInflater

        val rootLayout = inflater.inflate(R.layout.dialog_password_on_enter, null)

        rootLayout.findViewById<TextInputEditText>(R.id.enter_pwd_et)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val pwd = s.toString()


                    // Clearing the field below calls afterTextChanged again with an empty string;
                    // that matches neither branch, so no extra step runs.
                    if (pwd.length == 4 && saveTmpPwd == -1) {
                        saveTmpPwd = pwd.toInt()
                        rootLayout.findViewById<TextInputEditText>(R.id.enter_pwd_et).setText("")
                        rootLayout.findViewById<TextView>(R.id.title_dialog_tv).text =
                            getString(R.string.confirm_pwd)
                    } else if (pwd.length == 4 && saveTmpPwd != -1) {
                        // The two entries are compared as parsed numbers; on a match the listener
                        // is called once with the first value, and the dialog then closes.
                        if (pwd.toInt() == saveTmpPwd) {
                            listener.invoke(saveTmpPwd)
                            dismiss()
                        } else {
                            Toast.makeText(
                                activity, getString(R.string.repeat_enter_of_pwd), Toast.LENGTH_LONG
                            ).show()
                            // Setting this back to -1 makes the next four characters count as a
                            // new first entry.
                            saveTmpPwd = -1
                            rootLayout.findViewById<TextInputEditText>(R.id.enter_pwd_et).setText("")
                            rootLayout.findViewById<TextView>(R.id.title_dialog_tv).text =
                                getString(R.string.enter_your_pwd)
                        }
                    }
                }
            })
        builder.setView(rootLayout)

        return builder.create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Makes the window background transparent, so only the inflated layout's own background
        // shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
