/*
 * Final wizard card, which starts tagging the image directories stored in the model. processAction
 * disables the controls and launches a SwingWorker that runs an ImageFileProcessor in the
 * background, with a progress dialog linked to the processor. The completion panel and the
 * disposal of the dialog are posted back to the event thread.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.gui.ImageFileProcessor;
import net.ixrirex.geotagger.gui.ImageProgressDialog;

import org.apache.log4j.Logger;

public class TagCardPanel extends BaseCard {
    private static final Logger log = Logger.getLogger(TagCardPanel.class);
    private static final String LABEL_TEXT = "OK, we are now ready to scan and tag your pictures. Depending on the number and " +
            "pictures in your library, your network connection speed, this can take a bit of time. You can " +
            "always pause or stop the scanning/tagging.";

    /**
     * Needed for the main frame that owns the progress dialog and for switching to the completion
     * panel.
     */
    private final AppPanel appPanel;

    public TagCardPanel(final AppPanel appPanel) {
        this.appPanel = appPanel;

        // adjust GUI with the form data on the panel show event
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                initiateControls();
            }
        });

        final JTextPane textPane = new JTextPane();
        textPane.setText(LABEL_TEXT);
        textPane.setBackground(new Color(0, 0, 0, 0));
        textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, 14));

        final JPanel centerPanel = createCenterPanel();
        centerPanel.add( Box.createRigidArea(new Dimension(100, 20)) );
        centerPanel.add(textPane);
        add(centerPanel);
    }

    /**
     * Returns false every time. Tagging runs asynchronously, and its end is reported through
     * appPanel.showCompletePanel rather than through this return value.
     */
    @Override
    public boolean processAction() {
        disableControls();
        log.info("Images tagging started");
        // A new worker is created for each call, because a SwingWorker instance can execute only
        // once.
        final UpdateImagesMetadataTask processTask = new UpdateImagesMetadataTask(model.getTagDirectories());
        processTask.execute();
        return false;
    }

    private class UpdateImagesMetadataTask extends SwingWorker<Object, Object> {

        private final List<String> directories;
        private final ImageProgressDialog progressDialog;

        /**
         * Runs on the event thread, so the progress dialog is built there; doInBackground hands
         * every later change of the components back to that thread.
         */
        UpdateImagesMetadataTask(final List<String> directories) {
            this.directories = directories;
            progressDialog = new ImageProgressDialog(appPanel.getMainFrame());
        }

        @Override
        protected Object doInBackground() throws Exception {
            log.debug("Processing " + directories.size() + " directories. [" + directories + "]");
            try {
                final ImageFileProcessor processor = new ImageFileProcessor(progressDialog);
                progressDialog.setImageFileProcessor(processor);
                // The completion panel is shown when processing returns true, and also after any
                // exception. A false result only disposes the dialog.
                boolean processed = processor.process(directories);
                if (processed) {
                    showCompletePanel();
                }
            } catch (Exception e) {
                log.error("Exception during files tagging process. Error: " + e, e);
                showCompletePanel();
                return null;
            } catch (Throwable e) {
                log.error("Unexpected Error: " + e, e);
                showCompletePanel();
                return null;
            } finally {
                // The completion request is queued before this disposal, so the event thread reads
                // the dialog's tag result before the dialog is disposed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dispose();
                    }
                });
            }
            return null;
        }

        private void showCompletePanel() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Runs on the event thread and passes the tag result collected by the progress
                    // dialog to the application panel.
                    appPanel.showCompletePanel(progressDialog.getTagResult());
                }
            });
        }
    }
}
