// Stand-in for the device's print system (Robolectric has none): takes print jobs as the spooler does.
package host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's print system, which Robolectric lacks (there PrintManager has no
 * service and print() does nothing). print() checks the job's name and document as the system
 * does and takes the job as the spooler does before its print dialog opens; {@link #jobs} lists
 * the jobs a context's PrintManager took, each with the document adapter the dialog would lay out
 * and write.
 */
@Implements(PrintManager.class)
public class PrintSpooler {

    /** A job taken: its name and the app's document. */
    public static final class Job {
        public final String name;
        public final PrintDocumentAdapter document;

        Job(String name, PrintDocumentAdapter document) {
            this.name = name;
            this.document = document;
        }
    }

    public final List<Job> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        if (TextUtils.isEmpty(printJobName)) throw new IllegalArgumentException("printJobName cannot be empty");
        if (documentAdapter == null) throw new IllegalArgumentException("documentAdapter cannot be null");
        jobs.add(new Job(printJobName, documentAdapter));
        return null;
    }
}
