package android.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a {@link PrintDocumentAdapter} renders into a PDF file, without the print dialog.
 * It lives in android.print because the result callbacks' constructors are package-private.
 */
public class PdfPrint {

    private static final String TAG = "PdfPrint";

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Lays the document out, then writes all its pages to dir/fileName (created or truncated).
     * The file is closed when the adapter reports the write finished, failed or cancelled; an
     * adapter that answers within onWrite has therefore written and closed it before this returns.
     * Once the file is written and closed, written (if not null) runs.
     */
    public void print(final PrintDocumentAdapter adapter, File dir, String fileName, final Runnable written) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final ParcelFileDescriptor output;
        try {
            output = ParcelFileDescriptor.open(new File(dir, fileName),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + fileName, e);
            return;
        }
        adapter.onStart();
        adapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                finish(adapter, output);
                                if (written != null) {
                                    written.run();
                                }
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                Log.e(TAG, "write failed: " + error);
                                finish(adapter, output);
                            }

                            @Override
                            public void onWriteCancelled() {
                                finish(adapter, output);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                Log.e(TAG, "layout failed: " + error);
                finish(adapter, output);
            }

            @Override
            public void onLayoutCancelled() {
                finish(adapter, output);
            }
        }, new Bundle());
    }

    private static void finish(PrintDocumentAdapter adapter, ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        adapter.onFinish();
    }
}
