/*
 * Sends one file over a serial port from a Swing window and logs each step in a text area. The
 * toolbar buttons follow a fixed order: pick a port, then choose a file, which locks the port
 * choice, then send; Reset unlocks them again. Sending opens the port with RTS/CTS flow control. A
 * SwingWorker run on a single-thread executor then writes a name header, a four-byte size and the
 * file bytes, and reports progress to the bar. The worker's done method closes the port and
 * re-enables the buttons. A cancel purges the port and waits for the executor before that close.
 */
package valmetix;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.text.DefaultCaret;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class ValmeTixFrame extends javax.swing.JFrame implements SerialPortEventListener{

    /**
     * Recreated on every Open click, so each dialog starts afresh.
     */
    private JFileChooser fc;
    /**
     * Set only when a file is approved in the chooser; the worker reads its length and bytes when
     * Send runs.
     */
    private File file;
    /**
     * A new port object is made for each send, and the worker's done method closes it.
     */
    private SerialPort serialPort;
    /**
     * Replaced on each send; Cancel acts on the most recent one.
     */
    private SwingWorker<Void, String> worker;
    /**
     * Holds the single thread that runs the worker; done waits on it after a cancel, then shuts it
     * down.
     */
    ExecutorService executor;
    
    /**
     * Starts with Send and Cancel disabled, and Open is enabled only if at least one serial port
     * was listed when the combo box was built.
     */
    public ValmeTixFrame() {
        initComponents();
        jButtonSend.setEnabled(false);
        if(jComboBoxPorts.getItemCount() == 0) {
            jButtonOpenFile.setEnabled(false);
        }
        jButtonCancel.setEnabled(false);
        // With ALWAYS_UPDATE the caret ends up after the text set in initComponents, so this
        // scrolls the area back to its top.
        jTextArea1.setCaretPosition(0);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jToolBar1 = new javax.swing.JToolBar();
        // The port list is read once here; Rescan refreshes it.
        jComboBoxPorts = new javax.swing.JComboBox<>(SerialPortList.getPortNames());
        jButtonRescan = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonOpenFile = new javax.swing.JButton();
        jButtonSend = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonClean = new javax.swing.JButton();
        jButtonExit = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        // ALWAYS_UPDATE moves the caret with every append, including appends made by the worker
        // off the event thread, so the log scrolls to its newest line.
        DefaultCaret caret = (DefaultCaret)jTextArea1.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        jPanel1 = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        // Closing the window does nothing, so Exit, which is disabled while a send runs, is the
        // way out.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("RS232 file sender v1.1");
        setMinimumSize(new java.awt.Dimension(614, 439));

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jComboBoxPorts.setToolTipText("Select serial port");
        jToolBar1.add(jComboBoxPorts);

        jButtonRescan.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Media-flash.svg.png"))); // NOI18N
        jButtonRescan.setToolTipText("Look for available serial ports");
        jButtonRescan.setFocusable(false);
        jButtonRescan.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonRescan.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRescan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRescanActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRescan);
        jToolBar1.add(jSeparator1);

        jButtonOpenFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Gnome-document-open.svg.png"))); // NOI18N
        jButtonOpenFile.setToolTipText("Open file");
        jButtonOpenFile.setFocusable(false);
        jButtonOpenFile.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOpenFile.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenFileActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenFile);

        jButtonSend.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Gnome-document-send.svg.png"))); // NOI18N
        jButtonSend.setToolTipText("Send file");
        jButtonSend.setFocusable(false);
        jButtonSend.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonSend.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSendActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSend);

        jButtonCancel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Gnome-process-stop.svg.png"))); // NOI18N
        jButtonCancel.setToolTipText("Cancel sending");
        jButtonCancel.setFocusable(false);
        jButtonCancel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonCancel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonCancel);
        jToolBar1.add(jSeparator2);

        jButtonClean.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Gnome-edit-clear.svg.png"))); // NOI18N
        jButtonClean.setToolTipText("Reset");
        jButtonClean.setFocusable(false);
        jButtonClean.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClean.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClean.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCleanActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonClean);

        jButtonExit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/48px-Gnome-application-exit.svg.png"))); // NOI18N
        jButtonExit.setToolTipText("Exit");
        jButtonExit.setFocusable(false);
        jButtonExit.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonExit.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExitActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonExit);

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 13)); // NOI18N
        jTextArea1.setRows(5);
        jTextArea1.setText("RS232 File Sender v1.1 for Commodore Plus/4 by JDOE\n\nCopyright (c) 2018-2019, Jane Doe (JDOE)\n\nAll rights reserved.\n\nRedistribution and use in binary forms of this software and\nassociated documentation files (the \"Software\") are permitted\nonly for private, non-commercial use. \n\nTHIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS\n\"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT\nLIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS\nFOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE\nCOPYRIGHT HOLDER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT,\nINCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING,\nBUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;\nLOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER\nCAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT\nLIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN\nANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE\nPOSSIBILITY OF SUCH DAMAGE.\n");
        jTextArea1.setDoubleBuffered(true);
        jScrollPane2.setViewportView(jTextArea1);

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jProgressBar1.setFont(new java.awt.Font("sansserif", java.awt.Font.BOLD, 14)); // NOI18N
        // Stays empty until the worker publishes a byte count.
        jProgressBar1.setString("");
        jProgressBar1.setStringPainted(true);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE)
                .addContainerGap())
        );

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/valmetix/icons/commodore-plus4-logo.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Clears the log. Once a file is approved, it locks the port choice and enables Send.
     * Cancelling the dialog leaves every control as it was, apart from the cleared log.
     */
    private void jButtonOpenFileActionPerformed(java.awt.event.ActionEvent evt) {
        jTextArea1.setText("");
        fc = new JFileChooser();
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            jTextArea1.append("Selected file:\n\r");
            jTextArea1.append(file.getPath()+"\n\r");
            jTextArea1.append("Size: " + file.length()+ " bytes\n\r");
            // Port and file are now fixed until Reset is clicked.
            jComboBoxPorts.setEnabled(false);
            jButtonRescan.setEnabled(false);
            jButtonOpenFile.setEnabled(false);
            jButtonSend.setEnabled(true);
        }
    }

    /**
     * Replaces the combo box contents with the ports found now, and enables Open only if there is
     * at least one.
     */
    private void jButtonRescanActionPerformed(java.awt.event.ActionEvent evt) {
        String[] portNames = SerialPortList.getPortNames();
        jComboBoxPorts.removeAllItems();
        for(String portName : portNames){
            jComboBoxPorts.addItem(portName);
         }
        if(jComboBoxPorts.getItemCount() == 0) {
            jButtonOpenFile.setEnabled(false);
        }
        else {
            jButtonOpenFile.setEnabled(true);
        }
    }

    /**
     * Opens the selected port and, only if that succeeds, starts a worker that streams the header
     * and the file bytes.
     */
    private void jButtonSendActionPerformed(java.awt.event.ActionEvent evt) {
        serialPort = new SerialPort((String)jComboBoxPorts.getSelectedItem());
        jTextArea1.append("Opening serial port " + jComboBoxPorts.getSelectedItem() + "... ");
        try {
            serialPort.openPort();//Open port
            // Only CTS changes raise events, and this frame's serialEvent logs them.
            serialPort.setEventsMask(SerialPort.MASK_CTS);
            serialPort.addEventListener(this);
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);//Set params
            // With RTS/CTS in both directions the port holds back writes while the receiver keeps
            // CTS low, so the write loops below may block until it is ready.
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN +
                                          SerialPort.FLOWCONTROL_RTSCTS_OUT);
            jTextArea1.append("Done!\n\r");
        }
        catch (SerialPortException ex) {
            // On any setup failure the port is closed if it got opened and no worker starts; Send
            // stays enabled, so the user can try again.
            jTextArea1.append("\n\r"+ex.toString()+"\n\r");
            if (serialPort.isOpened()) {
                try {
                    serialPort.closePort();
                }
                catch (SerialPortException ex2) {
                    jTextArea1.append(ex2.toString()+"\n\r");
                }
            }
            return;
        }
        // doInBackground runs on the executor thread; process and done run on the event thread.
        worker = new SwingWorker<Void, String>() {
            // One counter shared by the name, size and data loops; each loop resets it to zero.
            private int i;
            @Override
            protected Void doInBackground() throws Exception {
                // Mirrors the worker's progress property into the bar; each send builds a new
                // worker, so each gets its own listener.
                addPropertyChangeListener(new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("progress".equals(evt.getPropertyName())) {
                            jProgressBar1.setValue((Integer) evt.getNewValue());
                        }
                    }
                });
                setProgress(0);
                // Send, Exit and Reset stay disabled until done re-enables Exit and Reset; Send
                // returns only after Reset and a new file choice.
                jButtonSend.setEnabled(false);
                jButtonExit.setEnabled(false);
                jButtonClean.setEnabled(false);
                // The buffer is sized from the file length at send time, so the size header and
                // the data loop below use the same count.
                byte[] bytesArray = new byte[(int) file.length()];
                FileInputStream fis;
                try {
                        jTextArea1.append("Opening file... ");
                        fis = new FileInputStream(file);
                        jTextArea1.append("Done!\n\r");
                        jTextArea1.append("Reading file... ");
                        fis.read(bytesArray); //read file into bytesArray
                        jTextArea1.append("Done!\n\r");
                        jTextArea1.append("Closing file... ");
                        fis.close();
                        jTextArea1.append("Done!\n\r");
                    }
                    catch (IOException ex){
                        // On an open or read failure the worker returns before writing anything;
                        // done still runs and closes the port.
                        jTextArea1.append("\n\r"+ex.toString()+"\n\r");
                        return null;
                   }
                setProgress(0);
                try {
                    // The header name is the file name upper-cased, cut to 12 characters and
                    // followed by ",P,W": "program.prg" gives "PROGRAM.PRG,P,W", and
                    // "longfilename.bin" gives "LONGFILENAME,P,W".
                    String upperName = file.getName().toUpperCase();
                    String shortName = upperName.substring(0, Math.min(upperName.length(), 12));
                    String fileName = shortName.concat(",P,W");
                    // One byte per character; any character outside ASCII is replaced with '?'.
                    byte[] nameBytes = fileName.getBytes(StandardCharsets.US_ASCII);
                    jTextArea1.append("Sending file name: \"" +fileName+ "\"\n\r");
                    // Reports the CTS state once before the header; later changes are logged by
                    // serialEvent.
                    if(serialPort.isCTS()) {
                        jTextArea1.append("CTS - ON  | Sending...\n\r");
                    }
                    else {
                        jTextArea1.append("CTS - OFF | Sending suspended...\n\r");
                    }
                    for (i=0; i < nameBytes.length; i++) {
                        serialPort.writeByte(nameBytes[i]);
                    }
                    // A zero written right after the name marks where the name ends.
                    serialPort.writeInt(0); //terminator
                    
                    // The size goes out as four bytes in ByteBuffer's default big-endian order, so
                    // a 1000-byte file sends 00 00 03 E8.
                    byte[] bytes = ByteBuffer.allocate(Integer.BYTES).putInt((int) file.length()).array();
                    jTextArea1.append("Sending file size...\n\r");
                    if(serialPort.isCTS()) {
                        jTextArea1.append("CTS - ON  | Sending...\n\r");
                    }
                    else {
                        jTextArea1.append("CTS - OFF | Sending suspended...\n\r");
                    }
                    for (i=0; i < bytes.length; i++) {
                        serialPort.writeByte(bytes[i]);
                    }
                    jTextArea1.append("Sending data...\n\r");
                    // Checks isCancelled before every byte, so Cancel stops the stream between
                    // bytes.
                    for (i = 0; i < bytesArray.length && !isCancelled(); i++) {
                        serialPort.writeByte(bytesArray[i]);
                        // Publishes the running count, starting at 1 for the first byte, which
                        // process shows on the bar.
                        publish(Integer.toString(i + 1));
                        // Progress is computed before the current byte is counted, so it peaks
                        // below 100. For 200 bytes the last byte gives 199/200*100 = 99.5, cast to
                        // 99, and done sets 100. An empty file skips the loop and never divides.
                        setProgress((int)((double)i/bytesArray.length*100));
                    }
                }
                catch (SerialPortException ex){
                    jTextArea1.append("\n\rSerial Port Exception:\n\r");
                    jTextArea1.append(ex.getPortName()+ " -> " + ex.getExceptionType()+"\n\r");
                    jTextArea1.append("Failed @ method " +ex.getMethodName()+"\n\r");
                    return null;
                }
                return null;
            }
            @Override
            protected void process(List<String> chunks) {
                // Only the most recent sent-byte count is shown
                if (chunks.size() > 0) {
                  String text = chunks.get(chunks.size() - 1);
                  jProgressBar1.setString("Sent bytes: " + text);
                }
            }
            @Override
            public void done() {
                try {
                    // After a cancel, the loop may still be waiting in a write held back by flow
                    // control. Turning flow control off and purging the transmit side drops the
                    // pending output, so it no longer waits on CTS.
                    if (isCancelled()) {
                        serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                        serialPort.purgePort(SerialPort.PURGE_TXABORT + SerialPort.PURGE_TXCLEAR);
                        // The port is closed only once the background loop has stopped writing.
                        executor.shutdown();
                        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    }
                    // The bar string still holds the last sent-byte count, so the log records how
                    // many bytes went out.
                    jTextArea1.append("Ready! " + jProgressBar1.getString() + "\n\r");
                    jTextArea1.append("Closing serial port " +jComboBoxPorts.getSelectedItem()+ "... ");
                    // Reached after success, after a read or write failure and after a cancel;
                    // only an exception from the calls above skips the close.
                    serialPort.closePort();
                    jTextArea1.append("Done!\n\r");
                }
                catch (SerialPortException | InterruptedException ex){
                    jTextArea1.append("\n\r"+ex.toString()+"\n\r");
                }
               
                // Fills the bar to 100 in every outcome, including a cancel or a failure.
                setProgress(100);
                // Ends the executor thread; the next send creates a new executor.
                executor.shutdownNow();
                jButtonCancel.setEnabled(false);
                jButtonExit.setEnabled(true);
                jButtonClean.setEnabled(true);
            }    
        };
        
        // A SwingWorker runs only once, so each send gets a new worker and a new single-thread
        // executor to run it.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(worker);
        // Cancel becomes available only once the worker has been submitted.
        jButtonCancel.setEnabled(true);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        jTextArea1.append("Cancelling...\n\r");
        // cancel(true) interrupts the executor thread and makes done run on the event thread; the
        // send loop then stops at its next isCancelled check.
        worker.cancel(true);
        jButtonCancel.setEnabled(false);
    }

    /**
     * The only way to quit, given the close operation; it is disabled during a send.
     */
    private void jButtonExitActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
        System.exit(0);
    }

    /**
     * Returns to the port-selection state: clears the log and the bar, and enables Open only if
     * ports are listed.
     */
    private void jButtonCleanActionPerformed(java.awt.event.ActionEvent evt) {
        jTextArea1.setText("");
        jComboBoxPorts.setEnabled(true);
        jButtonRescan.setEnabled(true);
        if(jComboBoxPorts.getItemCount() == 0) {
            jButtonOpenFile.setEnabled(false);
        }
        else {
            jButtonOpenFile.setEnabled(true);
        }
        // A new file must be chosen before the next send.
        jButtonSend.setEnabled(false);
        jProgressBar1.setString("");
        jProgressBar1.setValue(0);
    }

    /**
     * Shows the splash, waits, applies Nimbus if it is installed, then builds and centres the
     * frame on the event thread.
     */
    public static void main(String args[]) throws InterruptedException{
        SplashScreen splash = new SplashScreen();
        // The splash stays on screen for four seconds before any other setup.
        Thread.sleep(4000); 
        try {
            // If Nimbus is not installed, the loop finds no match and the default look and feel
            // stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            // A failure to apply Nimbus ends the program with status 1 instead of falling back to
            // another look and feel.
            System.out.println(ex.toString());
            System.exit(1);
        }
        // Create and display the form
        java.awt.EventQueue.invokeLater(new Runnable() {
            JFrame jfrm;
            public void run() {
                java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                // Centres using the packed size; a 614x439 frame on a 1920x1080 screen would land
                // at (653, 321).
                jfrm = new ValmeTixFrame();
                jfrm.setLocation(dim.width / 2 - jfrm.getSize().width / 2, dim.height / 2 - jfrm.getSize().height / 2);
                jfrm.setVisible(true);
                }
        });
        // Runs as soon as the frame creation is queued, so the splash can close before the frame
        // appears.
        splash.dispose();

    }

    /**
     * Logs CTS changes while the port is open; only CTS raises events, because of the mask set in
     * the send handler, and other event types are ignored.
     */
    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {

        if (serialPortEvent.isCTS()) {
            if (serialPortEvent.getEventValue() == 1) {// CTS line is high
                jTextArea1.append("CTS - ON  | Sending...\n\r");
            }
            else {
                jTextArea1.append("CTS - OFF | Sending suspended...\n\r");
            }
         }
       
    }
    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonClean;
    private javax.swing.JButton jButtonExit;
    private javax.swing.JButton jButtonOpenFile;
    private javax.swing.JButton jButtonRescan;
    private javax.swing.JButton jButtonSend;
    private javax.swing.JComboBox<String> jComboBoxPorts;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration
}
