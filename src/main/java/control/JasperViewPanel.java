package control;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

public class JasperViewPanel {

    /**
     * Shows the filled report in JasperReports' own viewer window, titled with the report's name.
     * Closing the window leaves the program running.
     */
    public static void viewReport(JasperPrint jasperPrint) {
        JasperViewer viewer = new JasperViewer(jasperPrint, false);
        viewer.setTitle(jasperPrint.getName());
        viewer.setVisible(true);
    }
}
