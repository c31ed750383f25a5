// Part of the LdMobileService stand-in: the back office's capital-gains report
// (getShortTermLongTerm, and getShortLongDetails as a PDF), worked out
// from a client's cash-market trades (table SAUDA) by first-in first-out matching.
package ldmobileservice;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static ldmobileservice.LdMobileServer.DMY;
import static ldmobileservice.LdMobileServer.date;
import static ldmobileservice.LdMobileServer.json;
import static ldmobileservice.LdMobileServer.localDate;
import static ldmobileservice.LdMobileServer.money;
import static ldmobileservice.LdMobileServer.sqlDate;

class TradeBook {
    /** Buys up to this date keep the 31/01/2018 fair market value as their long-term cost. */
    private static final LocalDate CUTOFF = LocalDate.of(2018, 1, 31);

    /** A lot bought (or a part of one still open). */
    private static final class Lot {
        LocalDate date;
        long qty;
        BigDecimal rate;
        BigDecimal chargePerUnit;
    }

    /** Bought and sold quantity paired by the matching. */
    private static final class Match {
        String scrip;
        LocalDate buyDate;
        LocalDate sellDate;
        long qty;
        BigDecimal buyRate;
        BigDecimal sellRate;
        BigDecimal buyCharge;
        BigDecimal sellCharge;
    }

    private final LdMobileServer server;
    private final List<Match> matches = new ArrayList<>();
    private final Map<String, Deque<Lot>> open = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> scrips = new LinkedHashMap<>();
    private final List<Map<String, Object>> trades = new ArrayList<>();

    TradeBook(LdMobileServer server) {
        this.server = server;
    }

    /** Matches the client's trades up to the date: same-day buys and sells first (speculation), then FIFO. */
    private void load(String firm, String code, LocalDate upTo, String exchange) throws SQLException {
        trades.addAll(server.rows("SELECT T.CSCRIPCODE, S.CSCRIPNAME, S.NCUTOFFRATE, T.EXCHCODE, T.DTRADEDATE, T.CBUYSELL,"
                + " T.NQUANTITY, T.NRATE, T.NBROKERAGE + T.NCHARGES NCHG FROM SAUDA T JOIN SCRIP S ON S.CSCRIPCODE = T.CSCRIPCODE"
                + " WHERE T.FIRMNUMBER = ? AND T.OOWNCODE = ? AND T.DTRADEDATE <= ? ORDER BY T.CSCRIPCODE, T.DTRADEDATE, T.CTRADENO",
                firm, code, sqlDate(upTo)));
        if (exchange != null) {
            trades.removeIf(t -> !exchange.equals(t.get("EXCHCODE")));
        }
        int i = 0;
        while (i < trades.size()) {
            Map<String, Object> first = trades.get(i);
            String scrip = (String) first.get("CSCRIPCODE");
            LocalDate day = localDate(first.get("DTRADEDATE"));
            scrips.put(scrip, first);
            Deque<Lot> lots = open.computeIfAbsent(scrip, k -> new ArrayDeque<>());
            List<Lot> buys = new ArrayList<>();
            List<Lot> sells = new ArrayList<>();
            for (; i < trades.size() && trades.get(i).get("CSCRIPCODE").equals(scrip)
                    && localDate(trades.get(i).get("DTRADEDATE")).equals(day); i++) {
                Map<String, Object> t = trades.get(i);
                Lot lot = new Lot();
                lot.date = day;
                lot.qty = ((BigDecimal) t.get("NQUANTITY")).longValue();
                lot.rate = (BigDecimal) t.get("NRATE");
                lot.chargePerUnit = ((BigDecimal) t.get("NCHG")).divide(BigDecimal.valueOf(lot.qty), 8, RoundingMode.HALF_UP);
                (t.get("CBUYSELL").equals("B") ? buys : sells).add(lot);
            }
            Deque<Lot> today = new ArrayDeque<>(buys);
            for (Lot sell : sells) {
                match(scrip, today, sell);
            }
            lots.addAll(today);
            for (Lot sell : sells) {
                match(scrip, lots, sell);
            }
        }
    }

    private void match(String scrip, Deque<Lot> lots, Lot sell) {
        while (sell.qty > 0 && !lots.isEmpty()) {
            Lot buy = lots.peekFirst();
            Match m = new Match();
            m.scrip = scrip;
            m.qty = Math.min(buy.qty, sell.qty);
            m.buyDate = buy.date;
            m.sellDate = sell.date;
            m.buyRate = buy.rate;
            m.sellRate = sell.rate;
            m.buyCharge = buy.chargePerUnit.multiply(BigDecimal.valueOf(m.qty));
            m.sellCharge = sell.chargePerUnit.multiply(BigDecimal.valueOf(m.qty));
            matches.add(m);
            buy.qty -= m.qty;
            sell.qty -= m.qty;
            if (buy.qty == 0) {
                lots.pollFirst();
            }
        }
    }

    private long openQty(String scrip) {
        long q = 0;
        for (Lot l : open.get(scrip)) {
            q += l.qty;
        }
        return q;
    }

    /** 99~message~{"GT":[...]}~00, or another status with its message (the fields ShortLongTerm splits). */
    String shortLongTerm(Map<String, String> p) throws SQLException {
        String error = report(p.get("lcFirmNumber"), p.get("lcClientcode"), p.get("ldStartdate"), p.get("ldEnddate"),
                p.get("lcIncludeCharges").equals("Y"), p.get("lcMenuName").equals("SummerizedShortTermLongTerm"));
        return error != null ? error + "~~" + error.substring(0, 2) : "99~" + title + "~" + json(rows) + "~00";
    }

    /** Writes the same report as a PDF into pdfReports/; 99~file name. lcIncludeCharges carries the report's angle code. */
    String shortLongPdf(Map<String, String> p) throws Exception {
        String angle = p.get("lcIncludeCharges");
        String error = report(p.get("lcFirmNumber"), p.get("lcClientcode"), p.get("lcStartdate"), p.get("lcEnddate"),
                angle.equals("Y") || angle.equals("900") || angle.equals("910"), angle.equals("91") || angle.equals("910"));
        if (error != null) {
            return error;
        }
        Map<String, Object> client = server.client(p.get("lcFirmNumber"), p.get("lcClientcode"));
        String name = "ShortTermLongTerm_" + client.get("CCLIENTCODE") + "_" + server.nextFileNumber() + ".pdf";
        String[] keys = {"CSCRIPNAME", "DBUYDATE", "NBUYQUANTITY", "NBOUGHTAMT", "DSELLDATE", "NSELLQUANTITY", "NSALESAMT",
            "NCHARGES", "NSHORTPRLO", "NLONGPRLO", "NCUTOFFLONGPRLO", "NSPECPRLO"};
        String[] heads = {"Scrip", "Buy Date", "Buy Qty", "Bought", "Sell Date", "Sell Qty", "Sold", "Charges",
            "Short Term", "Long Term", "Long Term (cut-off)", "Speculation"};
        Font small = new Font(Font.HELVETICA, 7);
        Font bold = new Font(Font.HELVETICA, 7, Font.BOLD);
        try (OutputStream out = Files.newOutputStream(server.pdfDir().resolve(name))) {
            Document doc = new Document(PageSize.A4.rotate(), 20, 20, 20, 20);
            PdfWriter.getInstance(doc, out);
            doc.open();
            doc.add(new Paragraph(client.get("CCLIENTNAME") + " (" + client.get("CCLIENTCODE") + ")", new Font(Font.HELVETICA, 12, Font.BOLD)));
            doc.add(new Paragraph(title, new Font(Font.HELVETICA, 9)));
            doc.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(keys.length);
            table.setWidthPercentage(100);
            for (String h : heads) {
                table.addCell(new PdfPCell(new Phrase(h, bold)));
            }
            BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (Map<String, Object> r : rows) {
                for (String k : keys) {
                    Object v = r.get(k);
                    String text = v == null ? "" : k.startsWith("D") ? DMY.format(localDate(v)) : LdMobileServer.text(v);
                    PdfPCell cell = new PdfPCell(new Phrase(text, small));
                    cell.setHorizontalAlignment(k.startsWith("N") ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT);
                    table.addCell(cell);
                }
                totals[0] = totals[0].add((BigDecimal) r.get("NSHORTPRLO"));
                totals[1] = totals[1].add((BigDecimal) r.get("NLONGPRLO"));
                totals[2] = totals[2].add((BigDecimal) r.get("NCUTOFFLONGPRLO"));
                totals[3] = totals[3].add((BigDecimal) r.get("NSPECPRLO"));
            }
            PdfPCell label = new PdfPCell(new Phrase("Total", bold));
            label.setColspan(keys.length - 4);
            table.addCell(label);
            for (BigDecimal t : totals) {
                PdfPCell cell = new PdfPCell(new Phrase(t.toPlainString(), bold));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(cell);
            }
            doc.add(table);
            doc.close();
        }
        return "99~" + name;
    }

    private String title;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Fills title and rows; returns the status and message when there is nothing to report. */
    private String report(String firm, String code, String from, String to, boolean charges, boolean summarised) throws SQLException {
        LocalDate start;
        LocalDate end;
        try {
            start = date(from);
            end = date(to);
        } catch (DateTimeParseException e) {
            return "01~Please select valid dates";
        }
        if (start.isAfter(end)) {
            return "01~The start date must not be after the end date";
        }
        if (server.client(firm, code) == null) {
            return "01~Client not found";
        }
        load(firm, code, end, null);
        Map<String, Map<String, Object>> sums = new LinkedHashMap<>();
        for (Match m : matches) {
            if (m.sellDate.isBefore(start)) {
                continue;
            }
            Map<String, Object> s = scrips.get(m.scrip);
            BigDecimal qty = BigDecimal.valueOf(m.qty);
            BigDecimal bought = money(qty.multiply(m.buyRate).add(charges ? m.buyCharge : BigDecimal.ZERO));
            BigDecimal sold = money(qty.multiply(m.sellRate).subtract(charges ? m.sellCharge : BigDecimal.ZERO));
            BigDecimal profit = sold.subtract(bought);
            boolean speculation = m.buyDate.equals(m.sellDate);
            boolean longTerm = !speculation && !m.buyDate.plusYears(1).isAfter(m.sellDate);
            BigDecimal cutoffRate = longTerm && !m.buyDate.isAfter(CUTOFF) ? (BigDecimal) s.get("NCUTOFFRATE") : null;
            BigDecimal cutoffProfit = !longTerm ? BigDecimal.ZERO.setScale(2) : cutoffRate == null ? profit
                    : sold.subtract(bought.max(money(cutoffRate.multiply(qty)).min(sold)));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("CSCRIPCODE", m.scrip);
            r.put("CSCRIPNAME", s.get("CSCRIPNAME"));
            r.put("DBUYDATE", m.buyDate);
            r.put("NBUYQUANTITY", m.qty);
            r.put("NBUYNETRATE", bought.divide(qty, 2, RoundingMode.HALF_UP));
            r.put("NBOUGHTAMT", bought);
            r.put("DSELLDATE", m.sellDate);
            r.put("NSELLQUANTITY", m.qty);
            r.put("NSELLNETRATE", sold.divide(qty, 2, RoundingMode.HALF_UP));
            r.put("NSALESAMT", sold);
            r.put("NCHARGES", charges ? money(m.buyCharge.add(m.sellCharge)) : BigDecimal.ZERO.setScale(2));
            r.put("NSHORTPRLO", !speculation && !longTerm ? profit : BigDecimal.ZERO.setScale(2));
            r.put("NLONGPRLO", longTerm ? profit : BigDecimal.ZERO.setScale(2));
            r.put("NCUTOFFRATE", cutoffRate);
            r.put("NCUTOFFLONGPRLO", cutoffProfit);
            r.put("NSPECPRLO", speculation ? profit : BigDecimal.ZERO.setScale(2));
            r.put("NNOOFDAYS", ChronoUnit.DAYS.between(m.buyDate, m.sellDate));
            r.put("NSTOCKQUANTITY", openQty(m.scrip));
            if (!summarised) {
                rows.add(r);
                continue;
            }
            Map<String, Object> sum = sums.get(m.scrip);
            if (sum == null) {
                sum = new LinkedHashMap<>();
                for (String k : new String[]{"CSCRIPCODE", "CSCRIPNAME", "NBUYQUANTITY", "NBOUGHTAMT", "NSELLQUANTITY",
                    "NSALESAMT", "NCHARGES", "NSHORTPRLO", "NLONGPRLO", "NCUTOFFRATE", "NCUTOFFLONGPRLO", "NSPECPRLO", "NSTOCKQUANTITY"}) {
                    sum.put(k, r.get(k));
                }
                sums.put(m.scrip, sum);
                rows.add(sum);
                continue;
            }
            for (String k : new String[]{"NBOUGHTAMT", "NSALESAMT", "NCHARGES", "NSHORTPRLO", "NLONGPRLO", "NCUTOFFLONGPRLO", "NSPECPRLO"}) {
                sum.put(k, ((BigDecimal) sum.get(k)).add((BigDecimal) r.get(k)));
            }
            sum.put("NBUYQUANTITY", (Long) sum.get("NBUYQUANTITY") + m.qty);
            sum.put("NSELLQUANTITY", (Long) sum.get("NSELLQUANTITY") + m.qty);
            if (cutoffRate != null) {
                sum.put("NCUTOFFRATE", cutoffRate);
            }
        }
        if (rows.isEmpty()) {
            return "02~No sales between " + DMY.format(start) + " and " + DMY.format(end);
        }
        title = (summarised ? "Summarized " : "") + "Short Term Long Term from " + DMY.format(start) + " to "
                + DMY.format(end) + (charges ? ", charges included" : ", charges excluded");
        return null;
    }
}
