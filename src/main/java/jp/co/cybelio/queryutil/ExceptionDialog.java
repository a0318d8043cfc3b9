/*
 * A modal error dialog that shows an error icon with a message, the exception's text, and a
 * collapsible panel holding a text stack trace. The constructors store the message and throwable
 * and fill the trace area at once. The dialog framework later calls createStandardDialogPane,
 * createContentPanel and createButtonPanel to build the layout. For an SQLException, the
 * getNextException chain is collected into the exceptions list and paged with two link-style
 * buttons. Each page change runs showException, which refreshes the description, the trace, the
 * page label and the button states from tIndex.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.dialog.StandardDialogPane;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.NullPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.co.cybelio.vrq.connect.DriverLoadException;

/**
 * 例外発生時に表示するダイアログです。
 */
public class ExceptionDialog extends StandardDialog {
  
  /**
   * Supplies every localized string and the close icon used in the dialog.
   */
  private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
  
  private static final int TEXT_COLUMNS = 50;
  
  private static final int TEXT_ROWS = 10;
  
  private static final int TEXT_TAB = 2;
  
  /**
   * MessageFormat pattern for the page label. Three chained exceptions viewed at the first
   * position give "(3/3)".
   */
  private static final String PAGE_FORMAT = "({0}/{1})";

    private String message;
    
    private Throwable throwable;
    
    /**
     * Index into exceptions of the exception currently shown. 0 is the exception the dialog was
     * built with.
     */
    private int tIndex = 0;
    
    /**
     * Holds the SQLException chain in order. Only createSQLExceptionPanel fills it, so it stays
     * empty for other exception types.
     */
    private Vector exceptions = new Vector();
  
    private JComponent _detailsPanel;

    private JTextArea _traceArea = new JTextArea();
     
    private JideButton prevButton;
    
    private JideButton nextButton;
    
    private MultilineLabel description = new MultilineLabel();
    
    private JLabel page;

    public ExceptionDialog(Frame owner, Throwable t) throws HeadlessException {
        // A null message is replaced later in createContentPanel by the configured subject text.
        this(owner, null, t);
    }

    public ExceptionDialog(Frame owner, String message, Throwable t) throws HeadlessException {
        super(owner, true);
        throwable = t;
        this.message = message;
        
        setPrintStackTrace(t);
    }

    /**
     * This constructor leaves message null, so the configured default subject is shown.
     */
    public ExceptionDialog(Dialog owner, Throwable t) throws HeadlessException {
        super(owner, true);
        throwable = t;
        setPrintStackTrace(t);
    }

    public ExceptionDialog(Dialog owner, String message, Throwable t) throws HeadlessException {
        super(owner, true);
        throwable = t;
        this.message = message;
        setPrintStackTrace(t);
    }

    public JComponent createBannerPanel() {
        // no banner
        return new NullPanel();
    }

    /**
     * 詳細タブ開いたりとじたりできるようにするためオーバライドしました。
     *
     * @return StandardDialogPane
     */
    protected StandardDialogPane createStandardDialogPane() {
        // Overrides the pane layout to stack the banner, content and buttons, then add the trace
        // panel below the buttons. The detail button toggles that panel and calls pack to grow or
        // shrink the dialog.
        StandardDialogPane dialogPane = new DefaultStandardDialogPane() {
            protected void layoutComponents(Component bannerPanel, Component contentPanel, ButtonPanel buttonPanel) {
                setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));
                add(bannerPanel);
                add(contentPanel);
                // In the JIDE box layout, FIX keeps the button panel at its preferred size, while
                // the details panel added with VARY takes up any extra space.
                add(buttonPanel, JideBoxLayout.FIX);
                _detailsPanel = createDetailsPanel();
                add(_detailsPanel, JideBoxLayout.VARY);

                // fix the bannerPanel size so that its size won't change between expanding and collapsing.
                int width = _detailsPanel.getPreferredSize().width;
                Dimension d = new Dimension(width, 1);
                getBannerPanel().setPreferredSize(d);
                getBannerPanel().setMinimumSize(d);

                // The dialog starts collapsed, which matches the detail button's initial "open
                // details" label.
                _detailsPanel.setVisible(false);
                
                setTitle(config.getString("exceptionDialog.title"));
            }
        };
        return dialogPane;
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        Icon icon = UIManager.getIcon("OptionPane.errorIcon");
        // The message is filled here instead of in the constructors, so every constructor path
        // ends up with a non-null label text.
        if (message == null) {
            message = config.getString("exceptionDialog.label.subject");
        }
        JLabel messageLabel = new JLabel(message, icon, SwingConstants.LEFT);
        Font f = messageLabel.getFont();
        // Same font name and style as the label's default, two points larger.
        messageLabel.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 2));
        panel.add(messageLabel, BorderLayout.NORTH);
        
        JPanel messagePanel = null;
        // With a null throwable only the message label is shown, and no description panel is
        // added.
        if (throwable != null) {
          // Only an SQLException gets the paging panel, because only it carries a getNextException
          // chain. Every other throwable gets a single description.
          if (throwable instanceof SQLException) {
            messagePanel = createSQLExceptionPanel();
          } else {
            messagePanel = createExceptionPanel();
          }
          messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
          panel.add(messagePanel, BorderLayout.CENTER);
        }
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        
        JButton closeButton = new JButton();
        JButton detailButton = new JButton();
        closeButton.setName("OK");
        buttonPanel.addButton(closeButton, "AFFIRMATIVE");
        buttonPanel.addButton(detailButton, "ALTERNATIVE");
        
        // close button
        closeButton.setAction(new AbstractAction(config.getString("common.button.close")) {
            public void actionPerformed(ActionEvent e) {
                // The result is set to affirmed before the dialog is hidden and disposed, so a
                // caller reading it after the modal show returns sees that value.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        closeButton.setMnemonic('C'); 
        Utilities.adjustMnemonicPosition(closeButton); 
        closeButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CLOSE));
        
        // Each click flips the details panel's visibility and swaps the button text between the
        // open and close labels. pack then resizes the dialog to fit.
        detailButton.setAction(new AbstractAction(config.getString("exceptionDialog.button.openDetails")) {
            public void actionPerformed(ActionEvent e) {
                if (_detailsPanel.isVisible()) {
                    _detailsPanel.setVisible(false);
                    putValue(NAME, config.getString("exceptionDialog.button.openDetails"));
                    pack();
                } else {
                    _detailsPanel.setVisible(true);
                    putValue(NAME, config.getString("exceptionDialog.button.closeDetails"));
                    pack();
                }
            }
        });
        detailButton.setMnemonic('D');
        Utilities.adjustMnemonicPosition(detailButton);
        
        // The same close action serves as the dialog's cancel action, its default action and the
        // root pane's default button, so every way of dismissing the dialog behaves the same.
        setDefaultCancelAction(closeButton.getAction());
        setDefaultAction(closeButton.getAction());
        getRootPane().setDefaultButton(closeButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }
    
    /**
     * SQLException詳細パネルを作成する
     *
     * @return JPanel
     */
    private JPanel createSQLExceptionPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      
      
      // The cast holds because createContentPanel calls this method only after an instanceof
      // SQLException check.
      SQLException sqle = (SQLException) throwable;
      
      // The first exception goes in at index 0 and each next exception follows in order. A chain A
      // to B to C gives the list [A, B, C].
      exceptions.add(sqle);
      SQLException next = sqle.getNextException();
      while (next != null) {
        exceptions.add(next);
        next = next.getNextException();
      }
      
      tIndex = 0;
      
      // Only the first exception gets its error code in the description. After paging,
      // setDescription shows the message alone.
      StringBuffer sb = new StringBuffer(String.valueOf(sqle.getMessage()));
      sb.append("\n");
      sb.append("  [Error Code: ");
      sb.append(sqle.getErrorCode());
      sb.append("]");

      // description
      GridBagConstraints c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      // The description spans all three columns, above the row made of the previous button, the
      // page label and the next button.
      c0.gridwidth = 3;
      c0.gridheight = 1;
      c0.weightx = 1.0d;
      c0.weighty = 1.0d;
      c0.anchor = GridBagConstraints.WEST;
      c0.fill = GridBagConstraints.BOTH;
      description.setText(sb.toString());
      panel.add(description, c0);
      
      // 前へボタン
      GridBagConstraints c1 = new GridBagConstraints();
      c1.gridx = 0;
      c1.gridy = 1;
      c1.gridwidth = 1;
      c1.gridheight = 1;
      c1.insets = new Insets(0, 0, 0, 5);
      c1.weightx = 0.5d;
      c1.anchor = GridBagConstraints.EAST;
      c1.fill = GridBagConstraints.HORIZONTAL;
      prevButton = new JideButton();
      prevButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
      prevButton.setHorizontalAlignment(SwingConstants.RIGHT);
      // Each click increases tIndex by one, moving toward the end of the chain. The click is
      // ignored once tIndex is at or past the list size.
      prevButton.setAction(new AbstractAction(config.getString("exceptionDialog.button.prevException")) {
            public void actionPerformed(ActionEvent e) {
                if (tIndex >= exceptions.size()) {
                  return;
                }
                tIndex = tIndex + 1;
                showException();
            }
        });
      panel.add(prevButton, c1);
      
      // 現在位置
      GridBagConstraints c2 = new GridBagConstraints();
      c2.gridx = 1;
      c2.gridy = 1;
      c2.gridwidth = 1;
      c2.gridheight = 1;
      c2.insets = new Insets(0, 0, 0, 0);
      c2.anchor = GridBagConstraints.WEST;
      c2.fill = GridBagConstraints.NONE;
      // At tIndex 0 the label shows size over size, for example "(3/3)".
      page = new JLabel(getCurrentPage());
      panel.add(page, c2);
      
      // 次へボタン
      GridBagConstraints c3 = new GridBagConstraints();
      c3.gridx = 2;
      c3.gridy = 1;
      c3.gridwidth = 1;
      c3.gridheight = 1;
      c3.insets = new Insets(0, 5, 0, 0);
      c3.weightx = 0.5d;
      c3.anchor = GridBagConstraints.WEST;
      c3.fill = GridBagConstraints.HORIZONTAL;
      nextButton = new JideButton();
      nextButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
      nextButton.setHorizontalAlignment(SwingConstants.LEFT);
      // Each click decreases tIndex by one, moving back toward the first exception. The click is
      // ignored at index 0.
      nextButton.setAction(new AbstractAction(config.getString("exceptionDialog.button.nextException")) {
            public void actionPerformed(ActionEvent e) {
                if (tIndex <= 0) {
                  return;
                }
                tIndex = tIndex - 1;
                showException();
            }
        });
      panel.add(nextButton, c3);
      
      // With a single exception the paging controls are hidden. Otherwise the controls start at
      // index 0 with previous enabled and next disabled, the same states showException sets for
      // index 0.
      if (exceptions.size() == 1) {
        prevButton.setVisible(false);
        page.setVisible(false);
        nextButton.setVisible(false);        
      } else {
        tIndex = 0;
        prevButton.setVisible(true);
        prevButton.setEnabled(true);
        page.setVisible(true);
        nextButton.setVisible(true);
        nextButton.setEnabled(false);
      }
      
      return panel;
      
    }

  /**
   * The display is refreshed only while tIndex is a valid index. The buttons then follow the
   * position: at index 0 only previous is enabled, at the last index only next is enabled, in
   * between both are enabled, and outside the list both are disabled.
   */
  private void showException() {
    if (tIndex >= 0 && tIndex <= exceptions.size() - 1) {
      Throwable t = (Throwable) exceptions.get(tIndex);
      setDescription(t);
      setPrintStackTrace(t);
      page.setText(getCurrentPage());
    }
    if (tIndex == 0) {
      prevButton.setEnabled(true);
      nextButton.setEnabled(false);
    } else if (tIndex == exceptions.size() - 1) {
      prevButton.setEnabled(false);
      nextButton.setEnabled(true);
    } else if (tIndex > 0 && tIndex < exceptions.size() - 1) {
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
    } else {
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
    }
  }

    private String getCurrentPage() {
      int size = exceptions.size();
      // The shown position counts from the end of the list. With 3 exceptions, tIndex 0 gives
      // "(3/3)", tIndex 1 gives "(2/3)" and tIndex 2 gives "(1/3)".
      Object[] objs = {new Integer(size - tIndex),  new Integer(size)};
      return MessageFormat.format(PAGE_FORMAT, objs);
    }
    
    
    /**
     * 通常のExceptionの詳細パネルを作成する
     *
     * @return JPanel
     */
    private JPanel createExceptionPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      // For a throwable that is not an SQLException, the description comes from setDescription
      // without an error code. This differs from the SQL path, which adds the code for the first
      // exception.
      setDescription(throwable);
      panel.add(description, BorderLayout.CENTER);
      return panel;
    }

    private JComponent createDetailsPanel() {
      _traceArea.setRows(TEXT_ROWS);
      _traceArea.setColumns(TEXT_COLUMNS);
      _traceArea.setTabSize(TEXT_TAB);
      _traceArea.setEditable(false);
      _traceArea.setCaretPosition(0);
      
      JLabel label = new JLabel(config.getString("exceptionDialog.label.details"));

      JPanel panel = new JPanel(new BorderLayout(6, 6));
      // The scroll pane takes the BorderLayout center, and the label sits above it through
      // BEFORE_FIRST_LINE.
      panel.add(new JScrollPane(_traceArea));
      panel.add(label, BorderLayout.BEFORE_FIRST_LINE);
      label.setLabelFor(_traceArea);
      
      panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      return panel;
    }
    
    /**
     * ディスクリプションに例外の情報を設定します。</br>
     * JDBCドライバー読込失敗時には、メッセージを連結します。
     *
     * @param t 例外
     */
    private void setDescription(Throwable t) {
      StringBuffer sb = new StringBuffer();
      // For a driver load failure, the wrapper's message and its cause's message go on two lines.
      // Any other throwable shows only its own message. A null message is appended as the text
      // "null".
      if (t instanceof DriverLoadException) {
        sb.append(t.getMessage());
        sb.append("\n");
        sb.append(t.getCause().getMessage());
      } else {
        sb.append(t.getMessage());
      }
      description.setText(sb.toString());
    }
    
    /**
     * トレースエリアに例外のスタックトレースを出力します。
     *
     * @param t 例外
     */
    private void setPrintStackTrace(Throwable t) {
      if (t == null) {
        return;
      }
      Throwable th;
      // For a driver load failure, the trace shows the cause instead of the wrapper.
      if (t instanceof DriverLoadException) {
        th = t.getCause();
      } else {
        th = t;
      }
      StringBuffer sb = new StringBuffer();
      // The text follows the familiar stack trace layout: class name, ": ", message, then one
      // tab-indented "at" line per frame. Causes are not included.
      sb.append(th.getClass().getName());
      sb.append(": ");
      sb.append(th.getMessage());
      sb.append("\n");
      StackTraceElement[] traces = th.getStackTrace();
      for (int i = 0; i < traces.length; i++) {
        sb.append("\tat ");
        sb.append(traces[i].toString());
        sb.append("\n");
      }
      _traceArea.setText(sb.toString());
      // Resetting the caret scrolls the area back to the top after each new trace.
      _traceArea.setCaretPosition(0);
    }
}
