/*
 * Shows the print settings for one document, lets the user edit them, and sends print or preview
 * requests to the CloudPrint server. onCreate works out from the arguments, or from a shared
 * ACTION_SEND intent, whether a local file must be uploaded first. onActivityCreated registers the
 * handlers for the preview, print and upload results. onResume runs updateDisplay, which fetches
 * the available configs, checks file size and MIME type, starts the upload once and attaches the
 * adapter's item list to the response wrapper. getOptionsMenuItems refills that list from saved or
 * default configs, and createRequest turns the edited list back into a request and saves it.
 */
package org.valrivik.plugin.cloudprint.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.android.io.UploadFileRequest;
import org.valrivik.plugin.cloudprint.android.utils.BookletDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.ColorConfigDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.ConfigChangeAction;
import org.valrivik.plugin.cloudprint.android.utils.ConfigParamTuple;
import org.valrivik.plugin.cloudprint.android.utils.CopiesConfigFreevalueDefiner;
import org.valrivik.plugin.cloudprint.android.utils.DirectionOrder;
import org.valrivik.plugin.cloudprint.android.utils.DirectionOrderDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.DoubleSidedDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.DropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.FreevalueDefiner;
import org.valrivik.plugin.cloudprint.android.utils.FromPageFreevalueDefiner;
import org.valrivik.plugin.cloudprint.android.utils.HolePunchingDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.LayoutDirection;
import org.valrivik.plugin.cloudprint.android.utils.LayoutDirectionDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.MultiPageDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.OrientationDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.PageRangeConfig;
import org.valrivik.plugin.cloudprint.android.utils.PageRangeDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.PaperSizeConfigDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.PrinterConfigDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.StaplingDropdownDefiner;
import org.valrivik.plugin.cloudprint.android.utils.TextcellDefiner;
import org.valrivik.plugin.cloudprint.android.utils.ToPageFreevalueDefiner;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigRequest;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintAvailableConfigResponse;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintBookletConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintColorConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintDoubleSidedConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintHolePunchingConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintMultiPageConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintMultiPageLayout;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintMultipleCopies;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintNbPagesPerSheet;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintOrientation;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintPageRange;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintPaperSize;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintPrinter;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintServiceClient;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintStaplingConfig;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintStatusCode;
import org.valrivik.plugin.cloudprint.thrift.PrintDocumentRequest;
import org.valrivik.plugin.cloudprint.thrift.PrintDocumentResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintPreviewDocumentResponse;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Fragment for cloudprint config view.
 */
public class PrintConfigFragment extends ValriVikFragment {

    /**
     * Request ids that link each started call or activity to the handler registered under the same
     * key in onActivityCreated.
     */
    private static final String UPLOADFILE_REQUESTID_KEY = "UPLOADFILE_REQUESTID";
    private static final String PREVIEWCALL_REQUESTID_KEY = "PREVIEWCALL_REQUESTID";
    private static final String PRINTCALL_REQUESTID_KEY = "PRINTCALL_REQUESTID";

    /**
     * Saved-state key for triggeredUpload, so a recreated fragment does not start the upload a
     * second time.
     */
    private static final String STATE_TRIGGERED_UPLOAD_KEY = "TRIGGERED_UPLOAD";

    /**
     * Argument keys read in onCreate; the URI argument is ignored when a shared ACTION_SEND stream
     * is present.
     */
    public static final String ARG_FILE_ID_KEY = "FILE_ID";
    public static final String ARG_FILE_NAME_KEY = "FILE_NAME";
    public static final String ARG_FILE_URI_KEY = "FILE_URI";

    /**
     * View types returned by ConfigParamTuple.getCellType and mapped to cell definers in
     * onCreateView. Spacer cells have no definer registered by type, so they depend on the
     * SpacerCellDefiner passed to the adapter constructor.
     */
    private static final int CELL_TYPE_SPACER = 0;
    private static final int CELL_TYPE_DROPDOWN = 1;
    private static final int CELL_TYPE_PRINTER_SELECT = 2;
    private static final int CELL_TYPE_INPUT_TEXT = 5;
    private static final int CELL_TYPE_PRINTER_INFO = 10;
    private static final int CELL_TYPE_FILE_NAME_HEADER = 99;

    /** Access to the CloudPrint server. */
    private PrintWorker worker = null;
    /** Access to the local storage of this plugin. */
    private PrintStorage storage = null;

    /** Observable subscriptions that are cleared when the fragment is paused. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /** List with all the print configs. */
    private RecyclerView recyclerView = null;
    /**
     * Wraps the RecyclerView and shows the loading indicator of the config call; its pull gesture
     * is disabled in onCreateView.
     */
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    /**
     * Latest config response, or null before the first one arrives. Its state is the adapter's
     * item list, so the edited configs travel with the wrapper, and print() does nothing while it
     * is null.
     */
    private ServerResponseWrapper<CloudPrintAvailableConfigResponse, List<ConfigParamTuple>> responseWrapper = null;

    /**
     * Server id of the document. It starts from the argument (0 if absent) and is replaced by the
     * DOCUMENT_ID from the upload result; createRequest sends it as documentId.
     */
    private long currentFileId;
    private String currentFileName;
    /**
     * Non-null while a local file still has to be uploaded. It is set to null when the size or
     * MIME check in updateDisplay rejects the file, which also stops triggerUpload from being
     * called.
     */
    private UploadFileRequest fileUploadRequest;
    /**
     * True once the upload screen has been started, so it runs at most once per fragment, even
     * across recreation.
     */
    private boolean triggeredUpload;

    /**
     * Known only for local files; a null value skips the matching check against the server limits
     * in updateDisplay.
     */
    private String fileMimeType;
    private Long fileSize;

    /**
     * Both buttons stay hidden until the first config response, because print needs
     * responseWrapper to build a request.
     */
    private FloatingActionButton previewFab;
    private FloatingActionButton printFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates or fetches the worker used for the config call, and the storage that holds saved
        // configs.
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, PrintWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), PrintStorage.class);

        Bundle args = getArguments();
        // getLong yields 0 when no id was passed, as happens when a local file is given instead.
        currentFileId = args.getLong(ARG_FILE_ID_KEY);
        currentFileName = args.getString(ARG_FILE_NAME_KEY);
        Uri uriToUpload = CastUtils.getParcelable(args, ARG_FILE_URI_KEY, Uri.class);

        // These keys carry the action, extras and type of the launching intent. The intent type is
        // kept as the MIME type only on the share path; the URI path overwrites it from the file
        // attributes.
        Bundle extras = args.getBundle("EXTRAS_BUNDLE");
        String action = args.getString("INTENT_ACTION");
        fileMimeType = args.getString("INTENT_TYPE");

        // A shared stream takes precedence over the URI argument. Only the size is read from the
        // file here, so the MIME type stays the one declared by the intent.
        if (Intent.ACTION_SEND.equals(action) && extras != null
                && CastUtils.getParcelable(extras, Intent.EXTRA_STREAM, Uri.class) != null) {
            uriToUpload = CastUtils.getParcelable(extras, Intent.EXTRA_STREAM, Uri.class);
            fileSize = FileUtils.getFileAttributes(getContext(), uriToUpload).getValue1();
            fileUploadRequest = new UploadFileRequest(uriToUpload);
        } else if (uriToUpload != null) {
            fileUploadRequest = new UploadFileRequest(uriToUpload);

            // Triplet values as used in this class: value0 is the display name (see getFileName),
            // value1 the size and value2 the MIME type.
            Triplet<String, Long, String> attributes = FileUtils.getFileAttributes(getContext(),
                    uriToUpload);
            fileMimeType = attributes.getValue2();
            fileSize = attributes.getValue1();
        } else {
            // Without a URI nothing is uploaded, and the document is identified only by the file
            // id argument.
            fileUploadRequest = null;
        }

        // For an uploaded file the name comes from its URI, replacing the name argument;
        // getFileName returns null for schemes other than file and content.
        if (fileUploadRequest != null) {
            currentFileName = getFileName(getContext(), fileUploadRequest.getUri());
        }

        // Restores the upload guard; on a first creation it keeps its default of false.
        if (savedInstanceState != null) {
            triggeredUpload = savedInstanceState.getBoolean(STATE_TRIGGERED_UPLOAD_KEY, false);
        }

        // Required for the base class to build the menu through getOptionsMenuItems, which also
        // fills the config list.
        setHasOptionsMenu(true);
    }

    /**
     * Shows a text-input dialog for the document password and hands the typed text to the
     * consumer. Used when a print or preview answer reports DECRYPTION_PASSWORD_REQUIRED.
     */
    private void promptForPassword(Consumer<String> passwordConsumer) {
        safeCallOnParent(ValriVikActivity.class, activity -> {
            String title = activity.getString(R.string.cloudprint_string_password_protected_title);
            String message = activity.getString(
                    R.string.cloudprint_string_document_is_password_protected);
            String hint = activity.getString(R.string.cloudprint_string_password_protected_hint);
            DialogUtils.showInputDialog(activity, title, message, passwordConsumer, input -> {
                input.setHint(hint);
                // Combining the text class with the password variation masks the typed characters.
                input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            });
        });
    }

    /**
     * Runs 400 ms after a successful print through postDelayed. If the fragment can no longer
     * navigate by then, the base goBack throws IllegalStateException, which is logged instead of
     * crashing the app.
     */
    @Override
    protected void goBack() {
        try {
            super.goBack();
        } catch (IllegalStateException e) {
            Timber.e(e, "We could not dismiss the print success popup after 400ms");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handlers are registered on the parent activity under the same keys used by
        // performGenericCall and startGenericActivityForResult in this class.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setupGenericCallHandler(PREVIEWCALL_REQUESTID_KEY,
                    new GenericCallHandler<PrintPreviewDocumentResponse>() {

                        @Override
                        public void onResponse(final Bundle responseExtras,
                                               final PrintPreviewDocumentResponse response) {
                            // A password-protected document is retried with the typed password
                            // through preview(password). A wrong password gets the same status
                            // back, so the prompt appears again.
                            if (response.statusCode == CloudPrintStatusCode.DECRYPTION_PASSWORD_REQUIRED) {
                                promptForPassword(password -> {
                                    trackEvent("ProvidedPassword", null);
                                    preview(password);
                                });
                            } else if (response.statusCode == CloudPrintStatusCode.FILE_TOO_BIG) {
                                showLegitimateErrorSnackBar(getString(
                                        R.string.cloudprint_file_too_big_generic));
                            } else if (response.statusCode
                                    == CloudPrintStatusCode.UNSUPPORTED_FILE_FORMAT) {
                                showLegitimateErrorSnackBar(formatNotSupportedMessage());
                            } else {
                                // On success the preview pager opens with the document id and the
                                // page count reported by the server.
                                Bundle b = new Bundle();
                                b.putLong("DOCUMENT_ID", currentFileId);
                                b.putInt("PAGE_COUNT", response.numberOfPages);
                                safeCallOnParent(ValriVikActivity.class,
                                        (parent) -> parent
                                                .startGenericActivity(
                                                        PreviewPagerFragment.class, b,
                                                        false, false));
                            }
                        }
                    });

            // The print handler repeats the status checks of the preview handler and differs only
            // in what it does on success.
            activity.setupGenericCallHandler(PRINTCALL_REQUESTID_KEY,
                    new GenericCallHandler<PrintDocumentResponse>() {

                        @Override
                        public void onResponse(final Bundle responseExtras,
                                               final PrintDocumentResponse response) {
                            if (response.statusCode == CloudPrintStatusCode.DECRYPTION_PASSWORD_REQUIRED) {
                                promptForPassword(password -> {
                                    trackEvent("ProvidedPassword", null);
                                    print(password);
                                });
                            } else if (response.statusCode == CloudPrintStatusCode.FILE_TOO_BIG) {
                                showLegitimateErrorSnackBar(getString(
                                        R.string.cloudprint_file_too_big_generic));
                            } else if (response.statusCode
                                    == CloudPrintStatusCode.UNSUPPORTED_FILE_FORMAT) {
                                showLegitimateErrorSnackBar(formatNotSupportedMessage());
                            } else {
                                // The confirmation snackbar is shown first and the screen closes
                                // 400 ms later, so the user has time to see it.
                                PCSnackBar.make(getContext(), recyclerView, R.string.sdk_done,
                                        Snackbar.LENGTH_SHORT).show();
                                recyclerView.postDelayed(PrintConfigFragment.this::goBack, 400);
                            }
                        }
                    });

            // The upload result supplies the server id of the document. A missing DOCUMENT_ID
            // gives the default 0, which is treated like a failed or cancelled upload and leaves
            // the screen.
            activity.setupResultHandler(UPLOADFILE_REQUESTID_KEY, (resultCode, intent, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    currentFileId = data.getLongExtra("DOCUMENT_ID", 0);
                    if (currentFileId == 0) {
                        activity.onBackPressed();
                    }
                } else {
                    activity.onBackPressed();
                }
            });
        });
    }

    /**
     * Starts the upload screen at most once. The flag is set before the activity starts, so
     * repeated config responses do not open it again.
     */
    private void triggerUpload() {
        if (triggeredUpload) {
            return;
        }
        triggeredUpload = true;

        safeCallOnParent(ValriVikActivity.class, activity -> {
            Bundle args = new Bundle();
            // The upload request goes into the bundle as a Serializable, so UploadFileRequest must
            // implement Serializable.
            args.putSerializable("FILE_UPLOAD", fileUploadRequest);
            activity.startGenericActivityForResult(PrintUploadCallFragment.class, args, true,
                    true, UPLOADFILE_REQUESTID_KEY);
        });
    }

    /**
     * Maps an option key to a string resource by adding the cloudprint_string_ prefix and turning
     * each dot into a double underscore, so "a.b" looks up cloudprint_string_a__b. getIdentifier
     * returns 0 when no such resource exists, and the raw key is shown instead.
     */
    private static String localizeText(Context context, String text) {
        String packageName = context.getPackageName();
        int identifier = context.getResources().getIdentifier(
                "cloudprint_string_" + text.replace(".", "__"), "string",
                packageName);

        if (identifier != 0) {
            return context.getResources().getString(identifier);
        } else {
            return text;
        }
    }

    /**
     * Keeps the list in step with a changed parent option. ADD_CHILDREN inserts the children right
     * after the parent: with selfIdx 3 and two children they land at 4 and 5. REMOVE_CHILDREN
     * removes the item at selfIdx + 1 once per child, because each removal shifts the next child
     * into that slot, so the children must sit directly after the parent. Any other action leaves
     * the list unchanged.
     */
    private static void handleConfigChangeAction(RecyclerAdapter<ConfigParamTuple> adapter,
            int selfIdx, ConfigChangeAction action, List<ConfigParamTuple> children) {
        if (action == ConfigChangeAction.ADD_CHILDREN) {
            int i = selfIdx;
            for (ConfigParamTuple child : children) {
                adapter.onItemAdd(++i, child);
            }
        } else if (action == ConfigChangeAction.REMOVE_CHILDREN) {
            for (int i = children.size(); i > 0; --i) {
                adapter.onItemDismiss(selfIdx + 1);
            }
        }
    }

    /**
     * Shows the options as localized labels. The index passed to the listener is the position in
     * the options list, which setSelectedIndex expects.
     */
    private static void showDropdownDialog(Context context, List<String> options,
            DialogInterface.OnClickListener onClickListener) {
        String[] ops =
                options.stream().map(o -> localizeText(context, o)).collect(Collectors.toList())
                        .toArray(new String[]{});

        AlertDialog dialog = new PCAlertDialogBuilder(context).
                setItems(ops, onClickListener).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks for a new integer value and passes it to onOkClick only when it parses. The root of the
     * inflated layout must be an EditText because of the cast. The current value is only the hint,
     * so confirming an empty field fails to parse and changes nothing.
     */
    private static void showFreevalueDialog(Context context, String title, int value,
            Consumer<Integer> onOkClick) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View alertContent =
                LayoutInflater.from(context).inflate(R.layout.cloudprint_2_param_input, null, false);
        EditText editText = (EditText) alertContent;
        editText.setHint("" + value);
        editText.requestFocus();
        // Posted so the keyboard request runs after the view is attached; the focus request alone
        // does not open it.
        editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
        AlertDialog dialog =
                new PCAlertDialogBuilder(context).setTitle(title).setView(alertContent)
                        .setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);

        editText.setOnEditorActionListener((view, actionId, event) -> {
            // The event is null for IME actions, so the Done action is checked by actionId and a
            // hardware Enter key by its key code.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                // Close the dialog
                dialog.dismiss();

                // hide virtual keyboard
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                try {
                    int nval = Integer.parseInt(editText.getText().toString());
                    onOkClick.accept(nval);
                } catch (NumberFormatException nfe) {
                    // Do nothing
                }
            }
            // Returning false lets the default editor handling run after this listener.
            return false;
        });

        dialog.show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The action bar title is set on each view creation.
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.getSupportActionBar().setTitle(R.string.cloudprint_plugin_title));

        // RecyclerView
        recyclerView = new RecyclerView(getContext());

        // The refresh listener forces a reload that bypasses the cache. The pull gesture is
        // disabled below, but the layout still shows the loading state of the config call.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        RecyclerAdapter<ConfigParamTuple> adapter =
                new RecyclerAdapter<>(new SpacerCellDefiner(getContext(), (x) -> 7));

        // The header reads currentFileName when it is bound, so a name found later in onCreate
        // shows up on the next bind.
        CellDefiner<ConfigParamTuple> configPageHeader = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_config_page_header),
                (t, v) -> ((TextView) v).setText("" + currentFileName));
        adapter.setCellDefinerForType(CELL_TYPE_FILE_NAME_HEADER, configPageHeader);

        // Read-only printer card, used when the server lists no selectable printers. Each view id
        // in the array is bound separately, and a tap opens the printer URL only when the server
        // provided one.
        CellDefiner<ConfigParamTuple> printerInfo = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_param_card_input),
                new int[]{R.id.cloudprint_2_numeric_param_name, R.id
                        .cloudprint_2_numeric_param_value},
                (id, t, v) -> {
                    if (id == R.id.cloudprint_2_numeric_param_name) {
                        ((TextView) v).setText(R.string.cloudprint_printer);
                    } else if (id == R.id.cloudprint_2_numeric_param_value) {
                        ((TextView) v).setText(t.getTextcellDefiner().getSecondary());
                    }
                }, t -> {
            if (t.getTextcellDefiner().getUrl() != null) {
                trackEvent("Info", null);
                safeCallOnParent(ValriVikActivity.class, (a) -> a.openUrl(t
                        .getTextcellDefiner().getUrl()));
            }
        });

        adapter.setCellDefinerForType(CELL_TYPE_PRINTER_INFO, printerInfo);

        // Dropdown cell. A chosen option updates the definer, which returns the change action. The
        // adapter position is read from the view when the choice is made, because earlier
        // insertions or removals may have moved the cell since it was bound. notifyItemChanged
        // rebinds the label before the children are added or removed below it.
        CellDefiner<ConfigParamTuple> dropdownCell = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_param_card),
                (t, v) -> {
                    TextView titleView = v.findViewById(R.id.cloudprint_2_param_text);
                    String title =
                            localizeText(titleView.getContext(), t.getDropdownDefiner()
                                    .getSelectedOption());
                    // The indentation prefix shows that an option is nested under its parent.
                    titleView.setText(t.getIndentation() + title);
                    v.setOnClickListener(view -> {
                        showDropdownDialog(v.getContext(),
                                t.getDropdownDefiner().getOptions(), (dialog, which) -> {
                                    ConfigChangeAction action =
                                            t.getDropdownDefiner().setSelectedIndex(which);
                                    int selfIdx = recyclerView.getChildAdapterPosition(v);
                                    adapter.notifyItemChanged(selfIdx);
                                    handleConfigChangeAction(adapter, selfIdx, action,
                                            (t.getDropdownDefiner()).getChildren());
                                });
                    });
                });
        adapter.setCellDefinerForType(CELL_TYPE_DROPDOWN, dropdownCell);

        // Printer selection cell. Its label is the name of the selected printer; a change updates
        // the list the same way as the generic dropdown cell.
        CellDefiner<ConfigParamTuple> printerSelectCell = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_param_card_printers),
                new int[]{R.id.cloudprint_2_param_text, R.id.cloudprint_2_param_value},
                (id, t, v) -> {
                    if (id == R.id.cloudprint_2_param_text) {
                        ((TextView) v).setText(R.string.cloudprint_printer);
                    } else if (id == R.id.cloudprint_2_param_value) {
                        String printer =
                                ((PrinterConfigDropdownDefiner) t.getDropdownDefiner())
                                        .getSelectedPrinter().name;
                        ((TextView) v).setText(t.getIndentation() + printer);
                    }
                },
                (t, v) -> v.setOnClickListener(view -> {
                    showDropdownDialog(v.getContext(), t.getDropdownDefiner().getOptions(),
                            (dialog, which) -> {
                                ConfigChangeAction action =
                                        t.getDropdownDefiner().setSelectedIndex(which);
                                int selfIdx = recyclerView.getChildAdapterPosition(v);
                                adapter.notifyItemChanged(selfIdx);
                                handleConfigChangeAction(adapter, selfIdx, action,
                                        (t.getDropdownDefiner()).getChildren());
                            });
                }));
        adapter.setCellDefinerForType(CELL_TYPE_PRINTER_SELECT, printerSelectCell);

        // Free-value cell showing a localized label and the current integer. Editing goes through
        // showFreevalueDialog, and the result updates the list the same way as the dropdown cells.
        CellDefiner<ConfigParamTuple> freevalueCell = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_param_card_input),
                (t, v) -> {
                    TextView title =
                            ((TextView) v.findViewById(R.id.cloudprint_2_numeric_param_name));
                    String titleText =
                            localizeText(title.getContext(), t.getFreevalueDefiner().getText());
                    title.setText(t.getIndentation() + titleText);

                    ((TextView) v.findViewById(R.id.cloudprint_2_numeric_param_value))
                            .setText("" + t.getFreevalueDefiner().getValue());

                    v.setOnClickListener(view -> {
                        showFreevalueDialog(v.getContext(), titleText,
                                t.getFreevalueDefiner().getValue(), (nval) -> {
                                    ConfigChangeAction action =
                                            t.getFreevalueDefiner().setValue(nval);
                                    int selfIdx = recyclerView.getChildAdapterPosition(v);
                                    adapter.notifyItemChanged(selfIdx);
                                    handleConfigChangeAction(adapter, selfIdx, action,
                                            (t.getFreevalueDefiner()).getChildren());
                                });
                    });
                });
        adapter.setCellDefinerForType(CELL_TYPE_INPUT_TEXT, freevalueCell);

        // Each item picks its definer through the cell type stored in its ConfigParamTuple.
        adapter.setViewTypeMapper(ConfigParamTuple::getCellType);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll position saved in onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            Parcelable recyclerViewState =
                    CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY",
                            Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        // Turns off the pull gesture; reloads come only from onResume, error retries and the
        // refresh listener.
        pullRefreshLayout.setEnabled(false);

        // The FAB layout hosts the config list inside its FrameLayout.
        View parentView = inflater.inflate(R.layout.cloudprint_2_print_fab, container, false);

        FrameLayout configsList = parentView.findViewById(R.id.cloudprint_configs_list);
        configsList.addView(pullRefreshLayout);

        previewFab = parentView.findViewById(R.id.cloudprint_fab_preview);
        printFab = parentView.findViewById(R.id.cloudprint_fab_print);

        previewFab.hide();
        printFab.hide();

        // Print is first tried without a password; the print handler asks for one if the server
        // needs it.
        printFab.setOnClickListener(v -> {
            trackEvent("Print", null);
            print(null);
        });
        previewFab.setOnClickListener(v -> {
            trackEvent("PrintPreview", null);
            preview(null);
        });

        return parentView;
    }

    /**
     * Returns early until the first config response, because createRequest copies the server
     * defaults from responseWrapper.
     */
    private void print(String password) {
        if (responseWrapper == null) {
            return;
        }

        // The request reflects the current adapter items, and building it also saves those configs
        // to storage.
        PrintDocumentRequest request =
                createRequest(((RecyclerAdapter<ConfigParamTuple>) recyclerView.getAdapter())
                        .getItems(), password);

        // The message under DISPLAYED_MESSAGE goes with the call to the parent activity; the
        // response comes back to the handler registered under PRINTCALL_REQUESTID_KEY.
        Bundle extras = new Bundle();
        extras.putString("DISPLAYED_MESSAGE", getString(R.string.cloudprint_printing_document));
        safeCallOnParent(ValriVikActivity.class, (a) -> a
                .performGenericCall(PrintWorker.class, CloudPrintServiceClient.PrintDocumentCall.class,
                        request, PRINTCALL_REQUESTID_KEY, extras));
    }

    /**
     * Builds the same request as print, including saving the configs, but sends it as a preview
     * call whose answer reaches the preview handler.
     */
    private void preview(String password) {
        PrintDocumentRequest request =
                createRequest(((RecyclerAdapter<ConfigParamTuple>) recyclerView.getAdapter())
                        .getItems(), password);

        Bundle extras = new Bundle();
        extras.putString("DISPLAYED_MESSAGE", getString(R.string.cloudprint_generating_preview));
        safeCallOnParent(ValriVikActivity.class, (a) -> a
                .performGenericCall(PrintWorker.class,
                        CloudPrintServiceClient.PrintPreviewCall.class, request,
                        PREVIEWCALL_REQUESTID_KEY, extras));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scroll position and the upload guard; onCreateView and onCreate read them
        // back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("STATE_RECYCLERVIEW_KEY",
                recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putBoolean(STATE_TRIGGERED_UPLOAD_KEY, triggeredUpload);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the configs on every resume, using the cache when it is available.
        updateDisplay(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the subscriptions so that no response callback touches the views while the
        // fragment is paused.
        subscriptions.clear();
    }


    /**
     * Updates the display by checking the local cache and possibly by fetching the
     * available configs from the server.
     */
    private void updateDisplay(final boolean forceReload) {
        // Clears earlier subscriptions so that only this call's observer and working-state glue
        // stay active.
        subscriptions.clear();

        // Fetch and display.
        CloudPrintAvailableConfigRequest req =
                new CloudPrintAvailableConfigRequest.Builder().documentId(0L).build();
        ObservableThriftCall<CloudPrintAvailableConfigResponse> call =
                worker.methodCall(CloudPrintServiceClient.GetAvailableConfigCall.class, req);
        RequestObserver<CloudPrintAvailableConfigResponse>
                responseObserver = new RequestObserver<CloudPrintAvailableConfigResponse>() {
            // Retries the fetch without forcing a reload.
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onNext(
                    final ServerResponseWrapper<CloudPrintAvailableConfigResponse, ?> wrapper) {
                super.onNext(wrapper);
                // The state type is the config list. That is what this observer stores in the
                // wrapper and what getOptionsMenuItems fills.
                responseWrapper = (ServerResponseWrapper<CloudPrintAvailableConfigResponse, List<ConfigParamTuple>>) wrapper;
                Timber.v("resp: %s", responseWrapper.getWrappedResponse());
                CloudPrintAvailableConfigResponse resp = responseWrapper.getWrappedResponse();

                // The file checks run only when both values are known. A file of 12 MB against a
                // 10 MB limit clears the upload request and shows both sizes formatted, then
                // leaves the screen. Because of the else-if, at most one of the two alerts is
                // shown.
                if (fileSize != null && resp.maxUploadFileSize != null &&
                        fileSize > resp.maxUploadFileSize) {
                    trackEvent("ExceededMaxUploadFileSize",
                            CollectionUtils.mapOf("fileSize", "" + fileSize));

                    fileUploadRequest = null;
                    DialogUtils.alert(getContext(), getString(R.string.cloudprint_file_too_big_title),
                            getString(R.string.cloudprint_file_too_big_message,
                                    Formatter.formatFileSize(getContext(), fileSize),
                                    Formatter.formatFileSize(getContext(), resp.maxUploadFileSize)),
                            () -> goBack());
                } else if (fileMimeType != null &&
                        resp.allowedMimeTypes != null &&
                        !resp.allowedMimeTypes.contains(fileMimeType)) {
                    trackEvent("UnsupportedMimeType", CollectionUtils.mapOf("mimeType", fileMimeType));
                    fileUploadRequest = null;
                    DialogUtils.alert(getContext(), null,
                            formatNotSupportedMessage(),
                            () -> goBack());
                }

                // The upload starts only if neither check rejected the file; triggerUpload itself
                // ignores repeated calls.
                if (fileUploadRequest != null) {
                    triggerUpload();
                }

                // On the first response the wrapper adopts the adapter's live list, and the menu
                // is rebuilt so that getOptionsMenuItems fills it. If the wrapper already carries
                // a different list, the adapter takes that list instead, keeping the edits made to
                // it.
                RecyclerAdapter<ConfigParamTuple> adapter =
                        (RecyclerAdapter<ConfigParamTuple>) recyclerView.getAdapter();
                if (responseWrapper.getState() == null) {
                    responseWrapper.setState(adapter.getItems());

                    safeCallOnParent(ValriVikActivity.class, a -> a.invalidateOptionsMenu());
                } else if (responseWrapper.getState() != adapter.getItems()) {
                    adapter.setItems(responseWrapper.getState());
                    responseWrapper.setState(adapter.getItems());
                }
                adapter.notifyDataSetChanged();

                // The print button appears once a response exists; the preview button follows the
                // server's preview flag.
                printFab.show();

                if (resp.printPreviewEnabled) {
                    previewFab.show();
                } else {
                    previewFab.hide();
                }
            }
        };
        // Links the call's working state to the refresh indicator.
        subscriptions.add(call.subscribeToWorkingStateChange(
                ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Clear the cache if we want to force reload.
        if (forceReload) {
            call.invalidateCache();
        }
        subscriptions.add(call.subscribeToData(responseObserver));
    }

    /**
     * Appends the server's list of supported formats when it is given. It reads responseWrapper,
     * so it can only be used after a config response.
     */
    private String formatNotSupportedMessage() {
        return getString(R.string.cloudprint_not_supported) +
                (responseWrapper.getWrappedResponse().supportedFormatsHelpString == null ? "" :
                        " " + getString(R.string.cloudprint_supported_format_are,
                                responseWrapper.getWrappedResponse().supportedFormatsHelpString));
    }

    /**
     * Deletes the saved configs. The following menu rebuild then refills the list from the server
     * defaults, and the reset item disappears because no saved configs exist.
     */
    private void resetConfigs() {
        storage.saveConfigs(null);
        safeCallOnParent(ValriVikActivity.class, a -> a.invalidateOptionsMenu());
        ((RecyclerAdapter<ConfigParamTuple>) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // Each menu build refills the config list in place from the saved configs, or from the
        // server defaults when none are saved. Edits not yet saved by createRequest are lost when
        // the menu is rebuilt.
        List<Consumer<MenuItem>> menuItems = super.getOptionsMenuItems();

        if (responseWrapper != null) {
            Map<String, String> configs = storage.getSavedConfigs();
            convertConfigsList(
                    ((RecyclerAdapter<ConfigParamTuple>) recyclerView.getAdapter()).getItems(),
                    responseWrapper.getWrappedResponse(),
                    configs != null ? configs : responseWrapper.getWrappedResponse().defaultConfigs);

            // Only show the reset button if the configs are not the default ones.
            if (configs != null && !configs
                    .equals(responseWrapper.getWrappedResponse().defaultConfigs)) {
                Consumer<MenuItem> resetMenuItem = item -> {
                    item.setTitle(R.string.sdk_reset);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(clickedItem -> {
                        trackEvent("Reset", null);
                        resetConfigs();
                        return true;
                    });
                };

                menuItems.add(resetMenuItem);
            }
        }

        return menuItems;
    }

    /**
     * Fills the list of config cells from the available configs of the response and the given
     * config values.
     */
    private static void convertConfigsList(List<ConfigParamTuple> imputList,
            CloudPrintAvailableConfigResponse response, Map<String, String> config) {
        // Rebuilds the list in display order: header, printer, copies and page range, then the
        // remaining options, then spacers. Each injectTo call appends its cells from the available
        // configs and the given values.
        imputList.clear();

        imputList.add(new ConfigParamTuple(CELL_TYPE_FILE_NAME_HEADER, 0));

        // With no selectable printers the list shows a single read-only card built from the
        // printer text and tap URL of the response.
        if (response.printers == null || response.printers.isEmpty()) {
            imputList.add(new ConfigParamTuple(CELL_TYPE_PRINTER_INFO, 0,
                    new TextcellDefiner(null, response.printer, response.printerOnTapUrl)));
        } else {
            PrinterConfigDropdownDefiner.injectTo(imputList, response.printers,
                    response.availableConfigs, config);
        }


        CopiesConfigFreevalueDefiner.injectTo(imputList, response.availableConfigs, config);
        PageRangeDropdownDefiner.injectTo(imputList, response.availableConfigs, config);

        OrientationDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        PaperSizeConfigDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        DoubleSidedDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        MultiPageDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        ColorConfigDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        StaplingDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        HolePunchingDropdownDefiner.injectTo(imputList, response.availableConfigs, config);
        BookletDropdownDefiner.injectTo(imputList, response.availableConfigs, config);

        // Add spacers to better hide top items when the user is scrolling down
        // because the fab buttons are in the way.
        // The number of spacers depend on whether the preview button is present or not.
        int spacerCount = 6;
        // Extra spacers leave room for the preview button: 10 spacers with preview enabled, 6
        // without.
        if (response.printPreviewEnabled) {
            spacerCount = 10;
        }

        for (int i = 0; i < spacerCount; ++i) {
            imputList.add(new ConfigParamTuple(CELL_TYPE_SPACER, 0));
        }
    }

    /**
     * Converts the layout direction and direction order selected in the form into a
     * CloudPrintMultiPageLayout.
     */
    private CloudPrintMultiPageLayout convertMultiPageLayout(LayoutDirection layoutDirection,
            DirectionOrder direction) {
        // Combines the two dropdown choices into one layout. For example, RIGHT_TO_LEFT with
        // COLUMN gives TOP_TO_BOTTOM_RIGHT_TO_LEFT. A null or unmatched choice keeps the
        // LEFT_TO_RIGHT_TOP_TO_BOTTOM default.
        CloudPrintMultiPageLayout layout = CloudPrintMultiPageLayout.LEFT_TO_RIGHT_TOP_TO_BOTTOM;
        if (layoutDirection == LayoutDirection.LEFT_TO_RIGHT) {
            if (direction == DirectionOrder.ROW) {
                layout = CloudPrintMultiPageLayout.LEFT_TO_RIGHT_TOP_TO_BOTTOM;
            } else if (direction == DirectionOrder.COLUMN) {
                layout = CloudPrintMultiPageLayout.TOP_TO_BOTTOM_LEFT_TO_RIGHT;
            }
        } else if (layoutDirection == LayoutDirection.RIGHT_TO_LEFT) {
            if (direction == DirectionOrder.ROW) {
                layout = CloudPrintMultiPageLayout.RIGHT_TO_LEFT_TOP_TO_BOTTOM;
            } else if (direction == DirectionOrder.COLUMN) {
                layout = CloudPrintMultiPageLayout.TOP_TO_BOTTOM_RIGHT_TO_LEFT;
            }
        }
        return layout;
    }

    /**
     * Converts the information from the list of rendercards into a request to the server. Also
     * saves the configuration in local storage (replacing the already existing one if any).
     */
    private PrintDocumentRequest createRequest(List<ConfigParamTuple> configuration,
            String password) {
        // Starts from a copy of the server defaults, so keys with no cell in the list are still
        // saved with their default values.
        Map<String, String> currentConfig =
                new HashMap<>(responseWrapper.getWrappedResponse().defaultConfigs);

        CloudPrintPrinter selectedPrinter = null;

        PageRangeConfig customPageRange = null;
        Integer copies = null;
        Integer fromPageRange = null;
        Integer toPageRange = null;
        CloudPrintColorConfig colorConfig = null;
        CloudPrintDoubleSidedConfig doubleSidedConfig = null;
        CloudPrintOrientation orientation = null;
        CloudPrintNbPagesPerSheet nbPagesPerSheets = null;
        LayoutDirection baseDirection = null;
        DirectionOrder directionType = null;
        CloudPrintStaplingConfig staplingConfig = null;
        CloudPrintHolePunchingConfig holePunchingConfig = null;
        CloudPrintBookletConfig bookletConfig = null;
        CloudPrintPaperSize dropdownPaperSize = null;

        for (ConfigParamTuple renderCard : configuration) {
            DropdownDefiner dropdownDefiner = renderCard.getDropdownDefiner();
            FreevalueDefiner freeValueDefiner = renderCard.getFreevalueDefiner();

            if (dropdownDefiner != null) {
                // Each selected option has the form key.value and is split at its first dot only,
                // so "a.b.c" gives key "a" and value "b.c". An option without a dot has no second
                // element.
                String[] singleConfig = dropdownDefiner.getSelectedOption().split("[.]", 2);

                // (Singular) saved config
                currentConfig.put(singleConfig[0], singleConfig[1]);

                // Submitted options
                if (dropdownDefiner instanceof PageRangeDropdownDefiner) {
                    customPageRange = ((PageRangeDropdownDefiner) dropdownDefiner)
                            .getPageRangeConfig();
                } else if (dropdownDefiner instanceof ColorConfigDropdownDefiner) {
                    colorConfig = ((ColorConfigDropdownDefiner) dropdownDefiner)
                            .getColorConfig();
                } else if (dropdownDefiner instanceof DoubleSidedDropdownDefiner) {
                    doubleSidedConfig = ((DoubleSidedDropdownDefiner) dropdownDefiner)
                            .getDoubleSidedConfig();
                } else if (dropdownDefiner instanceof OrientationDropdownDefiner) {
                    orientation = ((OrientationDropdownDefiner) dropdownDefiner).getOrientation();
                } else if (dropdownDefiner instanceof MultiPageDropdownDefiner) {
                    nbPagesPerSheets = ((MultiPageDropdownDefiner) dropdownDefiner)
                            .getMultiPageConfig();
                } else if (dropdownDefiner instanceof StaplingDropdownDefiner) {
                    staplingConfig =
                            ((StaplingDropdownDefiner) dropdownDefiner).getStaplingConfig();
                } else if (dropdownDefiner instanceof HolePunchingDropdownDefiner) {
                    holePunchingConfig = ((HolePunchingDropdownDefiner) dropdownDefiner)
                            .getHolePunchingConfig();
                } else if (dropdownDefiner instanceof BookletDropdownDefiner) {
                    bookletConfig = ((BookletDropdownDefiner) dropdownDefiner).getBookletConfig();
                } else if (dropdownDefiner instanceof LayoutDirectionDropdownDefiner) {
                    baseDirection =
                            ((LayoutDirectionDropdownDefiner) dropdownDefiner).getLayoutDirection();
                } else if (dropdownDefiner instanceof DirectionOrderDropdownDefiner) {
                    directionType =
                            ((DirectionOrderDropdownDefiner) dropdownDefiner).getDirectionOrder();
                } else if (dropdownDefiner instanceof PrinterConfigDropdownDefiner) {
                    selectedPrinter =
                            ((PrinterConfigDropdownDefiner) dropdownDefiner).getSelectedPrinter();
                } else if (dropdownDefiner instanceof PaperSizeConfigDropdownDefiner) {
                    dropdownPaperSize =
                            ((PaperSizeConfigDropdownDefiner) dropdownDefiner).getPaperSize();
                }
            } else if (freeValueDefiner != null) {
                // Singular saved config.
                currentConfig.put(freeValueDefiner.getText(), freeValueDefiner.getValue() + "");

                // Submitted options
                if (freeValueDefiner instanceof CopiesConfigFreevalueDefiner) {
                    copies = ((CopiesConfigFreevalueDefiner) freeValueDefiner).getCopies();
                } else if (freeValueDefiner instanceof FromPageFreevalueDefiner) {
                    fromPageRange = ((FromPageFreevalueDefiner) freeValueDefiner).getFromPage();
                } else if (freeValueDefiner instanceof ToPageFreevalueDefiner) {
                    toPageRange = ((ToPageFreevalueDefiner) freeValueDefiner).getToPage();
                }
            }
        }

        // The configs are saved before the request is sent, so they stay stored even if the call
        // fails.
        storage.saveConfigs(currentConfig);

        PrintDocumentRequest.Builder builder = new PrintDocumentRequest.Builder();

        // The document id is the value from the arguments or from the upload result.
        builder.documentId(currentFileId);
        if (selectedPrinter != null) {
            builder.printerId(selectedPrinter.id);
        }

        if (copies != null) {
            // Copies are always requested collated.
            builder.multipleCopies(
                    new CloudPrintMultipleCopies.Builder().numberOfCopies(copies).collate(true)
                            .build());
        }

        // A page selection is sent only when the custom range option is selected; from and to stay
        // null if their cells are absent from the list.
        if (customPageRange != null && customPageRange == PageRangeConfig.PAGE_RANGE) {
            builder.pageSelection(new CloudPrintPageRange.Builder()
                    .pageFrom(fromPageRange).pageTo(toPageRange).build());
        }

        builder.colorConfig(colorConfig);
        builder.doubleSided(doubleSidedConfig);
        builder.orientation(orientation);
        if (nbPagesPerSheets != null) {
            // The multi-page layout is added only when a pages-per-sheet value was chosen, and
            // combines the direction choices through convertMultiPageLayout.
            builder.multiPageConfig(new CloudPrintMultiPageConfig.Builder()
                    .nbPagesPerSheet(nbPagesPerSheets)
                    .layout(convertMultiPageLayout(baseDirection, directionType)).build());
        }

        builder.staplingConfig(staplingConfig);
        builder.holePunchingConfig(holePunchingConfig);
        builder.bookletConfig(bookletConfig);

        builder.paperSize(dropdownPaperSize);

        // The password is null on the first attempt and set only after the server asked for one.
        builder.decryptionPassword(password);

        return builder.build();
    }

    @Override protected String provideScreenName() {
        // Fixed screen name reported to the base class.
        return "/cloudprint";
    }

    private static String getFileName(Context context, Uri uri) {
        // Returns the last path segment for file URIs and the display name from the file
        // attributes for content URIs; any other scheme gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        } else if ("content".equals(uri.getScheme())) {
            return FileUtils.getFileAttributes(context, uri).getValue0();
        }

        // Unknown scheme...
        return null;
    }
}
