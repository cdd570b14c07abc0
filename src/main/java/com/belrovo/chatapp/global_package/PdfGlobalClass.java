/*
 * Flattens the app's record lists into ordered key/value pairs and writes them to A4 PDF files
 * with iText. Each pdf... method turns one kind of record into a fixed number of PostGetSet
 * entries per record, in a fixed order, with every date first reformatted by getServerDate. The
 * two inner generators take such a list and write the PDF as soon as they are constructed:
 * GeneratePDFReports1 prints each pair as a line of text, and GeneratePDFReports lays the pairs
 * out as a table of col columns. Both read the company id and user name from SharedPreferenceClass
 * to build the output path, the title and the page footer.
 */
package com.belrovo.chatapp.global_package;

import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.belrovo.chatapp.getset_package.AbbreviationGetSet;
import com.belrovo.chatapp.getset_package.ActivityGetSet;
import com.belrovo.chatapp.getset_package.AppointmentGetSet;
import com.belrovo.chatapp.getset_package.GroupGetSet;
import com.belrovo.chatapp.getset_package.LateGetSet;
import com.belrovo.chatapp.getset_package.LookupsGetSet;
import com.belrovo.chatapp.getset_package.MessageCountGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.PictionaryGetSet;
import com.belrovo.chatapp.getset_package.PostGetSet;
import com.belrovo.chatapp.getset_package.TaskGetSet;
import com.belrovo.chatapp.getset_package.TravelGetSet;
import com.belrovo.chatapp.getset_package.UsersGetSet;
import com.belrovo.chatapp.others.StaticValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PdfGlobalClass {

    private Context context;
    /**
     * Supplies the "companyid" and "username" values that the inner generators use for folder
     * names, file names, the title and the footer.
     */
    private SharedPreferenceClass sharedPreferenceClass;

    /**
     * The inner generator classes are non-static, so they can only be created through an instance
     * built here, and they use its preference reader.
     */
    public PdfGlobalClass(Context context) {
        this.context = context;
        sharedPreferenceClass = new SharedPreferenceClass(context);
    }

    // Turns a six-part date string into "day-month-year time"; anything else is returned unchanged
    private String getServerDate(String str_date) {
        // str_date must not be null, since equalsIgnoreCase is called on it; an empty string is
        // returned as it is.
        if (str_date.equalsIgnoreCase("")) {
            return str_date;
        } else {
            if (str_date.contains(" ")) {
                // Splitting on single spaces means a double space produces an empty token and
                // changes the part count, so such a string falls through unchanged.
                String[] str_strings = str_date.split(" ");
                // Parts are reordered as third-second-sixth then fourth: "a b c d e f" becomes
                // "c-b-f d". Any count other than six returns the input untouched.
                if (str_strings.length == 6)
                    return str_strings[2] + "-" + str_strings[1] + "-" + str_strings[5] + " " + str_strings[3];
                else
                    return str_date;
            } else {
                return str_date;
            }
        }
    }

    /**
     * Adds four entries per activity, always Action, Location, Date, Message in that order, so n
     * activities give 4n entries and an empty list gives an empty result. GeneratePDFReports
     * relies on this fixed per-record count matching its col argument.
     */
    public ArrayList<PostGetSet> pdfActivity(ArrayList<ActivityGetSet> pdfActivityList) {
        ArrayList<PostGetSet> pdfActivityArrayList = new ArrayList<>();
        for (int j = 0; j < pdfActivityList.size(); j++) {
            pdfActivityArrayList.add(new PostGetSet("Action", pdfActivityList.get(j).getAction()));
            pdfActivityArrayList.add(new PostGetSet("Location", pdfActivityList.get(j).getLocation()));
            pdfActivityArrayList.add(new PostGetSet("Date", getServerDate(pdfActivityList.get(j).getDate())));
            pdfActivityArrayList.add(new PostGetSet("Message", pdfActivityList.get(j).getMessage()));
        }
        return pdfActivityArrayList;
    }

    /**
     * Four entries per message: From, To, Date, Message.
     */
    public ArrayList<PostGetSet> pdfChat(ArrayList<MessageGetSet> pdfChatList) {
        ArrayList<PostGetSet> pdfChatArrayList = new ArrayList<>();
        for (int j = 0; j < pdfChatList.size(); j++) {
            pdfChatArrayList.add(new PostGetSet("From", pdfChatList.get(j).getFrom()));
            pdfChatArrayList.add(new PostGetSet("To", pdfChatList.get(j).getTo()));
            pdfChatArrayList.add(new PostGetSet("Date", getServerDate(pdfChatList.get(j).getDate())));
            pdfChatArrayList.add(new PostGetSet("Message", pdfChatList.get(j).getMessage()));
        }
        return pdfChatArrayList;
    }

    /**
     * Four entries per expense: Amount, Remark, Date, Reason.
     */
    public ArrayList<PostGetSet> pdfTravelExpenses(ArrayList<TravelGetSet> pdfTravelList) {
        ArrayList<PostGetSet> pdfTravelArrayList = new ArrayList<>();
        for (int j = 0; j < pdfTravelList.size(); j++) {
            pdfTravelArrayList.add(new PostGetSet("Amount", pdfTravelList.get(j).getAmount()));
            pdfTravelArrayList.add(new PostGetSet("Remark", pdfTravelList.get(j).getRemarks()));
            pdfTravelArrayList.add(new PostGetSet("Date", getServerDate(pdfTravelList.get(j).getDate())));
            pdfTravelArrayList.add(new PostGetSet("Reason", pdfTravelList.get(j).getReasons()));
        }
        return pdfTravelArrayList;
    }

    /**
     * Four entries per group: Group Name, Group Email, Users, Date; here Date comes last, unlike
     * the per-record order of the three-field lists.
     */
    public ArrayList<PostGetSet> pdfGroupList(ArrayList<GroupGetSet> pdfGroupList) {
        ArrayList<PostGetSet> pdfGroupArrayList = new ArrayList<>();
        for (int j = 0; j < pdfGroupList.size(); j++) {
            pdfGroupArrayList.add(new PostGetSet("Group Name", pdfGroupList.get(j).getGroupname()));
            pdfGroupArrayList.add(new PostGetSet("Group Email", pdfGroupList.get(j).getEmail()));
            pdfGroupArrayList.add(new PostGetSet("Users", pdfGroupList.get(j).getUsers()));
            pdfGroupArrayList.add(new PostGetSet("Date", getServerDate(pdfGroupList.get(j).getDate())));

        }
        return pdfGroupArrayList;
    }

    /**
     * Four entries per user: Name, Email, Mobile, Date.
     */
    public ArrayList<PostGetSet> pdfUserList(ArrayList<UsersGetSet> pdfUsersList) {
        ArrayList<PostGetSet> pdfUserArrayList = new ArrayList<>();
        for (int i = 0; i < pdfUsersList.size(); i++) {
            pdfUserArrayList.add(new PostGetSet("Name", pdfUsersList.get(i).getUsername()));
            pdfUserArrayList.add(new PostGetSet("Email", pdfUsersList.get(i).getEmail()));
            pdfUserArrayList.add(new PostGetSet("Mobile", pdfUsersList.get(i).getMobile()));
            pdfUserArrayList.add(new PostGetSet("Date", getServerDate(pdfUsersList.get(i).getDate())));
        }
        return pdfUserArrayList;
    }

    /**
     * Three entries per conversation, with the last message's date reformatted first.
     */
    public ArrayList<PostGetSet> pdfUserChatList(ArrayList<MessageCountGetSet> pdfUserChatList) {
        ArrayList<PostGetSet> pdfUserChatArrayList = new ArrayList<>();
        for (int i = 0; i < pdfUserChatList.size(); i++) {
            pdfUserChatArrayList.add(new PostGetSet("Date", getServerDate(pdfUserChatList.get(i).getLastDate())));
            pdfUserChatArrayList.add(new PostGetSet("Name", pdfUserChatList.get(i).getChatName()));
            pdfUserChatArrayList.add(new PostGetSet("LastMessage", pdfUserChatList.get(i).getLastMessage()));
        }
        return pdfUserChatArrayList;
    }

    /**
     * Three entries per task: Date, Status, Task.
     */
    public ArrayList<PostGetSet> pdfTask(ArrayList<TaskGetSet> pdfTaskList) {
        ArrayList<PostGetSet> pdfTaskArrayList = new ArrayList<>();
        for (int i = 0; i < pdfTaskList.size(); i++) {
            pdfTaskArrayList.add(new PostGetSet("Date", getServerDate(pdfTaskList.get(i).getDate())));
            pdfTaskArrayList.add(new PostGetSet("Status", pdfTaskList.get(i).getTaskstatus()));
            pdfTaskArrayList.add(new PostGetSet("Task", pdfTaskList.get(i).getTask()));
        }
        return pdfTaskArrayList;
    }

    /**
     * Three entries per abbreviation; the explanation text comes from getMessage.
     */
    public ArrayList<PostGetSet> pdfAbbreviation(ArrayList<AbbreviationGetSet> pdfAbbreviationList) {
        ArrayList<PostGetSet> pdfAbbreviationArrayList = new ArrayList<>();
        for (int i = 0; i < pdfAbbreviationList.size(); i++) {
            pdfAbbreviationArrayList.add(new PostGetSet("Date", getServerDate(pdfAbbreviationList.get(i).getDate())));
            pdfAbbreviationArrayList.add(new PostGetSet("Abbreviation", pdfAbbreviationList.get(i).getAbbreviation()));
            pdfAbbreviationArrayList.add(new PostGetSet("Explanation", pdfAbbreviationList.get(i).getMessage()));
        }
        return pdfAbbreviationArrayList;
    }

    /**
     * Three entries per emoji entry; the meaning text comes from getMessage.
     */
    public ArrayList<PostGetSet> pdfPictionary(ArrayList<PictionaryGetSet> pdfPictionaryList) {
        ArrayList<PostGetSet> pdfPictionaryArrayList = new ArrayList<>();
        for (int i = 0; i < pdfPictionaryList.size(); i++) {
            pdfPictionaryArrayList.add(new PostGetSet("Date", getServerDate(pdfPictionaryList.get(i).getDate())));
            pdfPictionaryArrayList.add(new PostGetSet("Emoji", pdfPictionaryList.get(i).getEmoji()));
            pdfPictionaryArrayList.add(new PostGetSet("Meaning", pdfPictionaryList.get(i).getMessage()));
        }
        return pdfPictionaryArrayList;
    }

    /**
     * Three entries per appointment: Date, Status, Appointments.
     */
    public ArrayList<PostGetSet> pdfAppointment(ArrayList<AppointmentGetSet> pdfAppointmentList) {
        ArrayList<PostGetSet> pdfAppointmentArrayList = new ArrayList<>();
        for (int i = 0; i < pdfAppointmentList.size(); i++) {
            pdfAppointmentArrayList.add(new PostGetSet("Date", getServerDate(pdfAppointmentList.get(i).getDate())));
            pdfAppointmentArrayList.add(new PostGetSet("Status", pdfAppointmentList.get(i).getStatus()));
            pdfAppointmentArrayList.add(new PostGetSet("Appointments", pdfAppointmentList.get(i).getAppointments()));
        }
        return pdfAppointmentArrayList;
    }

    /**
     * Two entries per late record; the reason text comes from getComments.
     */
    public ArrayList<PostGetSet> pdfLateActivity(ArrayList<LateGetSet> pdfLateActivityList) {
        ArrayList<PostGetSet> pdfLateActivityArrayList = new ArrayList<>();
        for (int i = 0; i < pdfLateActivityList.size(); i++) {
            pdfLateActivityArrayList.add(new PostGetSet("Date", getServerDate(pdfLateActivityList.get(i).getDate())));
            pdfLateActivityArrayList.add(new PostGetSet("Reason", pdfLateActivityList.get(i).getComments()));
        }
        return pdfLateActivityArrayList;
    }

    /**
     * Two entries per lookup: Date and Content.
     */
    public ArrayList<PostGetSet> pdfLookUps(ArrayList<LookupsGetSet> pdfLookupsList) {
        ArrayList<PostGetSet> pdfLookupsArrayList = new ArrayList<>();
        for (int i = 0; i < pdfLookupsList.size(); i++) {
            pdfLookupsArrayList.add(new PostGetSet("Date", getServerDate(pdfLookupsList.get(i).getDate())));
            pdfLookupsArrayList.add(new PostGetSet("Content", pdfLookupsList.get(i).getMessage()));
        }
        return pdfLookupsArrayList;
    }


    /**
     * Writes the pairs as plain lines, one paragraph per entry, into a folder named after the
     * form. Because the constructor calls createPDFs, creating an instance writes the file.
     */
    public class GeneratePDFReports1 {
        private String formName = "";
        /**
         * Field initializers run before the constructor body, so the company id is read when the
         * object is created and is already set when createPDFs runs.
         */
        private String companyName = sharedPreferenceClass.get("companyid");
        private ArrayList<PostGetSet> pdfArrayList = new ArrayList<>();

        public GeneratePDFReports1(ArrayList<PostGetSet> pdfArrayList, String formName) {
            this.pdfArrayList = pdfArrayList;
            this.formName = formName;
            // The boolean result is dropped here; a caller that needs to know whether writing
            // worked can call createPDFs again, which rewrites the same file.
            createPDFs();
        }

        public boolean createPDFs() {
            try {
                // Creates the external-storage folder company/form, including missing parents; if
                // it cannot be made, opening the output stream below throws and the method returns
                // false.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + companyName + "/" + formName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Output is external storage/companyid/formName/username.pdf, so each user has one
                // file per form and a later run replaces it.
                String filePath = Environment.getExternalStorageDirectory().toString()
                        + "/" + companyName + "/" + formName + "/" + sharedPreferenceClass.get("username") + ".pdf";
                File pdfFile = new File(filePath);

                Document document = new Document(PageSize.A4);
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                // The page event is registered before open so the footer is drawn on every page,
                // including the first.
                writer.setPageEvent(new PageHeaderFooter());
                document.open();

                // Order matters: metadata must be set on the open document before content is
                // added, then the title block, the entry lines and an empty body paragraph follow.
                addMetaData(document);
                addTitlePage(document);
                addContentPage(document);
                addContent(document);
                // Closing finishes the PDF and writes it out to the file.
                document.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private void addMetaData(Document document) {
            // Document properties: the title carries the company id, the other fields are fixed
            // text.
            document.addTitle(companyName + " Messanger");
            document.addSubject("PDF Report");
            document.addKeywords("Java, PDF, iText");
            document.addAuthor("Sample Company");
            document.addCreator("Sample Creator");
        }

        private void addTitlePage(Document document) throws DocumentException {
            Paragraph preface = new Paragraph();

            Paragraph title = new Paragraph(companyName, StaticValue.FONT_TITLE);
            title.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(title);

            Paragraph abstracts = new Paragraph(formName, StaticValue.FONT_SUBTITLE);
            abstracts.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(abstracts);

            // The time is written with Date.toString, in the device's default time zone.
            Paragraph report = new Paragraph("Report generated on : " + Calendar.getInstance().getTime(), StaticValue.FONT_SUBTITLE);
            report.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(report);

            // Two blank paragraphs separate the title block from the entries that follow.
            addEmptyLine(preface, 2);
            preface.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface);
        }

        private void addContent(Document document) throws DocumentException {
            Paragraph mainParagraph = new Paragraph();
            mainParagraph.setFont(StaticValue.FONT_BODY);

            document.add(mainParagraph);
        }

        /**
         * Builds one left-aligned line per entry from key and value joined with no separator, so
         * key "Task" with value "Call" prints as "TaskCall". getValue must not return null, since
         * contains is called on it.
         */
        private void addContentPage(Document document) throws DocumentException {
            Paragraph mainParagraph = new Paragraph();
            Paragraph abstracts = null;
            for (int i = 0; i < pdfArrayList.size(); i++) {
                // Values marked with "html::" or "img::" are not printed; only the key followed by
                // a word naming the kind of content appears.
                if (!pdfArrayList.get(i).getValue().contains("html::") && !pdfArrayList.get(i).getValue().contains("img::")) {
                    abstracts = new Paragraph(pdfArrayList.get(i).getKey() + pdfArrayList.get(i).getValue(), StaticValue.FONT_TABLE_HEADERs);
                } else {
                    if (pdfArrayList.get(i).getValue().contains("html::")) {
                        abstracts = new Paragraph(pdfArrayList.get(i).getKey() + "Table", StaticValue.FONT_TABLE_HEADERs);
                    }
                    // A value holding both markers ends up as "Image", because this check runs
                    // second and replaces the "Table" paragraph.
                    if (pdfArrayList.get(i).getValue().contains("img::")) {
                        abstracts = new Paragraph(pdfArrayList.get(i).getKey() + "Image", StaticValue.FONT_TABLE_HEADERs);
                    }
                }
                // abstracts is always set at this point, since the else branch is only reached
                // when at least one marker is present.
                abstracts.setAlignment(Paragraph.ALIGN_LEFT);
                mainParagraph.add(abstracts);
            }

            addEmptyLine(mainParagraph, 1);
            mainParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(mainParagraph);
        }

        /**
         * Pads a paragraph with number paragraphs holding one space each; zero or a negative count
         * adds nothing.
         */
        private void addEmptyLine(Paragraph paragraph, int number) {
            for (int i = 0; i < number; i++) {
                paragraph.add(new Paragraph(" "));
            }
        }

        /**
         * iText calls onEndPage as each page is completed, and this draws the footer line below
         * the bottom margin.
         */
        class PageHeaderFooter extends PdfPageEventHelper {
            Font ffont = new Font(Font.FontFamily.UNDEFINED, 5, Font.ITALIC);

            @Override
            public void onEndPage(PdfWriter writer, Document document) {

                PdfContentByte cb = writer.getDirectContent();
                Phrase header = new Phrase(companyName + " Messanger", StaticValue.FONT_HEADER_FOOTER);

                // The page number is right-aligned 10 points inside the right page edge and 10
                // points below the bottom margin.
                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                        new Phrase("Page " + document.getPageNumber(), StaticValue.FONT_HEADER_FOOTER),
                        (document.getPageSize().getWidth() - 10), document.bottom() - 10, 0);

                // The company label is centred between the margins: on A4 (595 points wide) with
                // iText's default 36-point margins, (559 - 36) / 2 + 36 = 297.5.
                ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                        header,
                        (document.right() - document.left()) / 2 + document.leftMargin(),
                        document.bottom() - 10, 0);
            }
        }

    }

    /**
     * Writes the pairs as a table with col columns to a file directly in the company folder. As
     * with the other generator, construction alone writes the PDF.
     */
    public class GeneratePDFReports {
        private String formName = "";
        private int col = 0;
        private String companyName = sharedPreferenceClass.get("companyid");
        private ArrayList<PostGetSet> pdfArrayList = new ArrayList<>();

        public GeneratePDFReports(ArrayList<PostGetSet> pdfArrayList, String formName, int col) {
            this.pdfArrayList = pdfArrayList;
            this.formName = formName;
            // col is the number of entries each record contributes, for example 3 for pdfTask or 4
            // for pdfActivity, and sets both the header and the row width.
            this.col = col;
            createPDFs();
        }

        public boolean createPDFs() {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + companyName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Output is external storage/companyid/username_formName.pdf, so runs for the same
                // user and form overwrite each other.
                String filePath = Environment.getExternalStorageDirectory().toString()
                        + "/" + companyName + "/" + sharedPreferenceClass.get("username") + "_" + formName + ".pdf";
                File pdfFile = new File(filePath);

                Document document = new Document(PageSize.A4);
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
                writer.setPageEvent(new PageHeaderFooter());
                document.open();

                addMetaData(document);
                addTitlePage(document);
                addContent(document);
                document.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private void addMetaData(Document document) {
            document.addTitle(companyName + " Messanger");
            document.addSubject("PDF Report");
            document.addKeywords("Java, PDF, iText");
            document.addAuthor("Sample Company");
            document.addCreator("Sample Creator");
        }

        private void addTitlePage(Document document) throws DocumentException {
            Paragraph preface = new Paragraph();

            Paragraph title = new Paragraph(companyName, StaticValue.FONT_TITLE);
            title.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(title);

            Paragraph abstracts = new Paragraph(formName, StaticValue.FONT_SUBTITLE);
            abstracts.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(abstracts);

            Paragraph report = new Paragraph("Report generated on : " + Calendar.getInstance().getTime(), StaticValue.FONT_SUBTITLE);
            report.setAlignment(Paragraph.ALIGN_CENTER);
            preface.add(report);

            addEmptyLine(preface, 2);
            preface.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(preface);
        }

        private void addContent(Document document) throws DocumentException {
            Paragraph mainParagraph = new Paragraph();
            mainParagraph.setFont(StaticValue.FONT_BODY);
            // The table goes into a paragraph that carries the body font, and that paragraph is
            // added to the document after the title block.
            createTable(mainParagraph);
            document.add(mainParagraph);
        }

        private void createTable(Paragraph paragraph) throws BadElementException {
            // Relative column widths chosen by the number of columns
            float[] dimensions = new float[0];
            // Picks relative column widths by col: 2 gives two equal columns, 3 gives 4:3:5, 4
            // gives 3:3:4:5, 5 gives 2:2:4:5:5, and any col above 5 gives the six widths
            // 2:2:2:3:4:5.
            if (col > 5) {
                dimensions = new float[]{2f, 2f, 2f, 3f, 4f, 5f};
            } else if (col > 4) {
                dimensions = new float[]{2f, 2f, 4f, 5f, 5f};
            } else if (col > 3) {
                dimensions = new float[]{3f, 3f, 4f, 5f};
            } else if (col > 2) {
                dimensions = new float[]{4f, 3f, 5f};
            } else if (col > 1) {
                dimensions = new float[]{5f, 5f};
            }
            // The table's column count is the length of dimensions, so cells wrap to a new row
            // after that many cells.
            PdfPTable table = new PdfPTable(dimensions);
            // The table spans the full width between the page margins.
            table.setWidthPercentage(100);
            table.getDefaultCell().setUseAscender(true);

            PdfPCell c1 = null;
            // Header labels are the keys of the first col entries, which are the field names of
            // the first record given the fixed per-record order. A list shorter than col throws
            // IndexOutOfBoundsException, which createPDFs catches, so no PDF is written and it
            // returns false.
            for (int i = 0; i < col; i++) {
                // Whether or not a value carries a marker, the header cell built from its key is
                // the same: centred, grey at 0.75, 30 points high.
                if (!pdfArrayList.get(i).getValue().contains("html::") && !pdfArrayList.get(i).getValue().contains("img::")) {
                    c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getKey(), StaticValue.FONT_TABLE_HEADER));
                    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    c1.setBackgroundColor(new GrayColor(0.75f));
                    c1.setFixedHeight(30);
                    table.addCell(c1);
                } else {
                    if (pdfArrayList.get(i).getValue().contains("html::")) {
                        c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getKey(), StaticValue.FONT_TABLE_HEADER));
                        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        c1.setBackgroundColor(new GrayColor(0.75f));
                        c1.setFixedHeight(30);
                        table.addCell(c1);
                    }
                    if (pdfArrayList.get(i).getValue().contains("img::")) {
                        c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getKey(), StaticValue.FONT_TABLE_HEADER));
                        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        c1.setBackgroundColor(new GrayColor(0.75f));
                        c1.setFixedHeight(30);
                        table.addCell(c1);
                    }
                }
            }
            // Every entry's value becomes one cell, filling rows left to right. With pdfTask and
            // col 3, two tasks give six entries: a header row Date, Status, Task, then one row per
            // task.
            for (int i = 0; i < pdfArrayList.size(); i++) {
                if (!pdfArrayList.get(i).getValue().contains("html::") && !pdfArrayList.get(i).getValue().contains("img::")) {
                    c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getValue()));
                    // Body cells are fixed at 28 points, so a cell does not grow to fit long text.
                    c1.setFixedHeight(28);
                    table.addCell(c1);
                } else {
                    if (pdfArrayList.get(i).getValue().contains("html::")) {
                        c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getValue()));
                        c1.setFixedHeight(28);
                        table.addCell(c1);
                    }
                    if (pdfArrayList.get(i).getValue().contains("img::")) {
                        c1 = new PdfPCell(new Phrase(pdfArrayList.get(i).getValue()));
                        c1.setFixedHeight(28);
                        table.addCell(c1);
                    }
                }
            }
            paragraph.add(table);
        }

        private void addEmptyLine(Paragraph paragraph, int number) {
            for (int i = 0; i < number; i++) {
                paragraph.add(new Paragraph(" "));
            }
        }

        /**
         * Draws the same page number and centred company label as the other generator's footer,
         * for pages of the table report.
         */
        class PageHeaderFooter extends PdfPageEventHelper {
            Font ffont = new Font(Font.FontFamily.UNDEFINED, 5, Font.ITALIC);

            @Override
            public void onEndPage(PdfWriter writer, Document document) {

                PdfContentByte cb = writer.getDirectContent();
                Phrase header = new Phrase(companyName + " Messanger", StaticValue.FONT_HEADER_FOOTER);

                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                        new Phrase("Page " + document.getPageNumber(), StaticValue.FONT_HEADER_FOOTER),
                        (document.getPageSize().getWidth() - 10), document.bottom() - 10, 0);

                ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                        header,
                        (document.right() - document.left()) / 2 + document.leftMargin(),
                        document.bottom() - 10, 0);
            }
        }
    }
}
