/*
 * A non-modal progress dialog that shows itself on construction and serves as the ProgressListener
 * for an ImageFileProcessor. initProgress sizes the bar, each makeProgress advances it by one and
 * merges keywords into a TagResult, and completeProgress disables Stop. The Pause, Resume and Stop
 * buttons forward to the processor given through setImageFileProcessor. That setter must be called
 * before any button is clicked, because the listeners call the processor directly.
 */
package net.ixrirex.geotagger.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.ixrirex.geotagger.gui.model.TagResult;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;

/**
 * The progress dialog shown during apply keywords to pictures.
 * Contains progress bar, stop button (cancel) and pause button
 */
public class ImageProgressDialog extends JDialog
        implements ProgressListener {

    private static final long serialVersionUID = -4593429906709414290L;

    private JProgressBar progressBar;
    private JButton pauseBtn;
    private JButton resumeBtn;
    private JButton stopBtn;
    private JLabel descriptionLbl;
    private ImageFileProcessor imageFileProcessor;

    /**
     * Accumulates the file count and keywords of the current run, which getTagResult hands out.
     */
    private TagResult tagResult = new TagResult();

    public ImageProgressDialog(JFrame parent) {
        super(parent, "Progress");
        setSize(340, 150);
        setResizable(false);
        setLocationRelativeTo(parent);

        descriptionLbl = new JLabel("Scanning directories for images and adding tags");

        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);

        pauseBtn = new JButton("Pause");
        resumeBtn = new JButton("Resume");
        // Pause and Resume share one slot: only one is visible at a time, and their listeners swap
        // them.
        resumeBtn.setVisible(false);
        stopBtn = new JButton("Stop");
        stopBtn.setToolTipText("Cancel action. Stop tagging.");

        initActions();

        alignComponents();

        setVisible(true);
    }

    public void setImageFileProcessor(ImageFileProcessor imageFileProcessor) {
        this.imageFileProcessor = imageFileProcessor;
    }

    public TagResult getTagResult() {
        return tagResult;
    }

    private void initActions() {
        resumeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pauseBtn.setVisible(true);
                resumeBtn.setVisible(false);
                imageFileProcessor.resume();
            }
        });

        pauseBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pauseBtn.setVisible(false);
                resumeBtn.setVisible(true);
                imageFileProcessor.pause();
            }
        });

        stopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stop disables all three buttons, so a stopped run can't be paused or resumed.
                // The processor acts on the flag only at its next check.
                stopBtn.setEnabled(false);
                pauseBtn.setEnabled(false);
                resumeBtn.setEnabled(false);
                imageFileProcessor.stop();
            }
        });
    }

    private void alignComponents() {
        JPanel componentsPanel = BoxLayoutUtils.createVerticalPanel();

        JPanel descriptionPanel = BoxLayoutUtils.createHorizontalPanel();
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        descriptionPanel.add(descriptionLbl);

        JPanel progressPanel = BoxLayoutUtils.createHorizontalPanel();
        progressPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        progressPanel.add(progressBar);

        JPanel actionsPanel = BoxLayoutUtils.createHorizontalPanel();
        actionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        actionsPanel.add(resumeBtn);
        actionsPanel.add(pauseBtn);
        actionsPanel.add(stopBtn);

        componentsPanel.add(descriptionPanel);
        componentsPanel.add(progressPanel);
        componentsPanel.add(actionsPanel);

        add(componentsPanel);
    }

    @Override
    public void initProgress(int jobsCount) {
        // Resets the counts and starts a TreeSet, so applied keywords come out sorted with
        // duplicates merged: reports of [b, a] then [a, c] leave {a, b, c}.
        tagResult.setTotalFiles(jobsCount);
        tagResult.setProcessedFiles(0);
        tagResult.setAppliedKeywords(new TreeSet<String>());

        progressBar.setMinimum(0);
        progressBar.setMaximum(jobsCount);
        // The text is set explicitly because a painted string would otherwise show a percentage.
        // With 10 jobs it starts as "0 / 10".
        progressBar.setString("0 / " + jobsCount);
    }

    @Override
    public void makeProgress(Collection<String> keywords) {
        // Counts one file per call, whether or not keywords were applied; an empty collection adds
        // nothing to the set.
        tagResult.setProcessedFiles(tagResult.getProcessedFiles() + 1);
        tagResult.getAppliedKeywords().addAll(keywords);

        progressBar.setValue(progressBar.getValue() + 1);
        // With 10 jobs, the text reads "3 / 10" after the third call.
        progressBar.setString(progressBar.getValue() + " / " + progressBar.getMaximum());
    }

    @Override
    public void completeProgress() {
        // Only Stop is disabled; Pause and Resume keep their state.
        stopBtn.setEnabled(false);
    }

}
