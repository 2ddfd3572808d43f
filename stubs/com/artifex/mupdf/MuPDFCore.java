// Stand-in for MuPDF's MuPDFCore (native renderer): opens a PDF file and counts its pages; it renders nothing.
package com.artifex.mupdf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private int pages;

    public MuPDFCore(String path) throws Exception {
        File file = new File(path);
        if (!file.isFile()) {
            throw new Exception("cannot open document: " + path);
        }
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)")
                .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        while (m.find()) {
            pages++;
        }
        pages = Math.max(pages, 1);
    }

    public int countPages() {
        return pages;
    }
}
