// Stand-in for the three servers the MIDlet talks to, all on 127.0.0.1 (PORT, default 8620):
//   text server   GET /quran_bin/N.txt, /quran_bin/N-k.txt  part k of surah N (Downloader)
//   voice server  GET /quran_voice/S-A.wav, /quran_voice/0.wav  a silent WAV placeholder (QuranPlayer)
//   search server GET /search?...&meta=KEY&hal=N  byte-coded results (OnlineSearchCanvas)
// Content comes from the npm package quran-json (CC-BY-4.0), in its Indonesian edition.
// `node server.js bin DIR N...` writes the parts of surahs N... as DIR/N.bin, DIR/N-k.bin:
// the same bytes the text server answers, so bundled and downloaded text agree.
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');

const PART_LIMIT = 4096; // QuranCanvas.buffer holds one part plus Downloader's 6-byte header

function chapter(n) {
    return require('quran-json/dist/chapters/id/' + n + '.json');
}

// Latin text as ASCII: accents dropped, other letters as '?'.
function latin(s) {
    return s.normalize('NFD').replace(/[\u0300-\u036f\u00ad]/g, '').replace(/[\u2013\u2014]/g, '-')
        .replace(/[\u2018\u2019]/g, "'").replace(/[^\x20-\x7e]/g, '?').replace(/[<>#]/g, ' ');
}

// Arabic one byte a character, as ISO-8859-6: letters and harakat U+0621..U+0652 at 0xC1..0xF2.
// Alef wasla is written as alef and the Uthmani small high sukun as sukun; other Quranic marks are dropped.
function arabic(s) {
    const out = [];
    for (const ch of s) {
        let c = ch.codePointAt(0);
        if (c === 0x0671) c = 0x0627;
        if (c === 0x06e1) c = 0x0652;
        if (c === 0x20 || c === 0x2009) out.push(0x20);
        else if ((c >= 0x0621 && c <= 0x063a) || (c >= 0x0640 && c <= 0x0652)) out.push(c - 0x560);
    }
    return Buffer.from(out);
}

// One ayah: "<aN>translation\n#arabic\n". Parts break between ayat at PART_LIMIT bytes.
function parts(n) {
    const list = [];
    let cur = [], size = 0;
    for (const v of chapter(n).verses) {
        const rec = Buffer.concat([Buffer.from('<a' + v.id + '>' + latin(v.translation) + '\n#', 'latin1'),
            arabic(v.text), Buffer.from('\n')]);
        if (size + rec.length > PART_LIMIT) {
            list.push(Buffer.concat(cur));
            cur = [];
            size = 0;
        }
        cur.push(rec);
        size += rec.length;
    }
    list.push(Buffer.concat(cur));
    return list;
}

// Silent 8 kHz 8-bit mono WAV, 60 ms a letter, half a second at the least.
function silentWav(letters) {
    const n = Math.max(4000, letters * 480);
    const b = Buffer.alloc(44 + n, 0x80);
    b.write('RIFF', 0); b.writeUInt32LE(36 + n, 4); b.write('WAVEfmt ', 8);
    b.writeUInt32LE(16, 16); b.writeUInt16LE(1, 20); b.writeUInt16LE(1, 22);
    b.writeUInt32LE(8000, 24); b.writeUInt32LE(8000, 28); b.writeUInt16LE(1, 32); b.writeUInt16LE(8, 34);
    b.write('data', 36); b.writeUInt32LE(n, 40);
    return b;
}

// Surah and ayah of each translation that holds the keyword; ayah numbers fit one byte.
function search(keyword, hal) {
    const key = keyword.toLowerCase(), found = [];
    for (let n = 1; n <= 114; n++) {
        for (const v of chapter(n).verses) {
            if (v.id < 256 && v.translation.toLowerCase().includes(key)) found.push(n, v.id);
        }
    }
    const rest = found.slice(2 * (hal - 1));
    return Buffer.from([Math.min(255, rest.length / 2)].concat(rest.slice(0, 40)));
}

function answer(url) {
    let m;
    if ((m = /\/quran_bin\/id\/(\d+)(?:-(\d+))?\.txt$/.exec(url.pathname)) && m[1] >= 1 && m[1] <= 114) {
        return [parts(+m[1])[+(m[2] || 0)], 'text/plain'];
    }
    if ((m = /\/quran_voice\/(?:0|(\d+)-(\d+))\.wav$/.exec(url.pathname))) {
        if (!m[1]) return [silentWav(20), 'audio/x-wav'];
        const verse = m[1] >= 1 && m[1] <= 114 && chapter(+m[1]).verses[m[2] - 1];
        return [verse && silentWav(arabic(verse.text).length), 'audio/x-wav'];
    }
    if (url.pathname === '/search' && url.searchParams.get('meta')) {
        return [search(url.searchParams.get('meta'), +url.searchParams.get('hal') || 1), 'application/octet-stream'];
    }
    return [];
}

if (process.argv[2] === 'bin') {
    const dir = process.argv[3];
    for (const n of process.argv.slice(4)) {
        parts(+n).forEach((p, k) => fs.writeFileSync(path.join(dir, k ? n + '-' + k + '.bin' : n + '.bin'), p));
    }
    const counts = [];
    for (let n = 1; n <= 114; n++) counts.push(parts(n).length);
    console.log('PART_SURAH = {' + counts.join(', ') + '}');
} else {
    const port = +(process.env.PORT || 8620);
    http.createServer((req, res) => {
        const [body, type] = answer(new URL(req.url, 'http://127.0.0.1'));
        if (!body) {
            res.writeHead(404, {'Content-Type': 'text/plain', 'Content-Length': 9});
            res.end('not found');
        } else {
            res.writeHead(200, {'Content-Type': type, 'Content-Length': body.length});
            res.end(body);
        }
    }).listen(port, '127.0.0.1', () => console.log('stand-in servers on http://127.0.0.1:' + port + '/'));
}
