// Backend replacement for local runs and tests: a small in-memory store that answers every call MujaApiClient makes (/api/health, /api/db, /api/ai). The AI model is a plain stand-in.
//
// Usage: node stubs/backend/server.js <port> [seed.json]
//   Listens on 127.0.0.1:<port> and prints "backend replacement listening on 127.0.0.1:<port>" when ready.
//   seed.json: { "<collection>": { "<id>": { ...fields } } }; every seeded doc starts at version 1.
//   Nothing is written to disk; restarting the server restores the seed.
'use strict';
const http = require('http');
const fs = require('fs');
const crypto = require('crypto');

const MAX_BODY = 8 * 1024 * 1024;

class ApiError extends Error {
  constructor(status, message, code) {
    super(message);
    this.status = status;
    this.code = code;
  }
}
const badRequest = (message) => new ApiError(400, message, 'BAD_REQUEST');

// ---- store: { collectionName: Map(id -> {data, version}) } ----
const store = Object.create(null);

function loadSeed(file) {
  const seed = JSON.parse(fs.readFileSync(file, 'utf8'));
  for (const [name, docs] of Object.entries(seed)) {
    store[name] = new Map();
    for (const [id, data] of Object.entries(docs)) store[name].set(id, { data, version: 1 });
  }
}

function requireCollection(name) {
  if (typeof name !== 'string' || name === '') throw badRequest('Missing collection');
  return name;
}

function coll(state, name) {
  if (!state[requireCollection(name)]) state[name] = new Map();
  return state[name];
}

function requireId(id) {
  if (typeof id !== 'string' || id === '') throw badRequest('Missing id');
  return id;
}

// ---- field values (top-level fields of data) ----
const jsonEq = (a, b) => JSON.stringify(a) === JSON.stringify(b);

function resolveFields(data, oldData) {
  if (data === null || typeof data !== 'object' || Array.isArray(data)) throw badRequest('data must be an object');
  const out = {};
  for (const [key, value] of Object.entries(data)) {
    const kind = value && typeof value === 'object' ? value.__mujaFieldValue : undefined;
    if (kind === undefined) {
      out[key] = value;
    } else if (kind === 'serverTimestamp') {
      out[key] = new Date().toISOString();
    } else if (kind === 'increment') {
      const old = typeof oldData[key] === 'number' ? oldData[key] : 0;
      out[key] = old + Number(value.amount || 0);
    } else if (kind === 'arrayUnion') {
      const arr = Array.isArray(oldData[key]) ? oldData[key].slice() : [];
      for (const v of value.values || []) if (!arr.some((x) => jsonEq(x, v))) arr.push(v);
      out[key] = arr;
    } else {
      throw badRequest(`Unknown field value ${kind}`);
    }
  }
  return out;
}

function checkVersion(expectedVersion, current) {
  if (typeof expectedVersion === 'number' && expectedVersion !== current) {
    throw new ApiError(409, 'Data changed', 'DATA_CHANGED');
  }
}

// ---- write operations; each validates before it changes anything ----
function applyAdd(state, op) {
  const docs = coll(state, op.collection);
  const id = op.id == null || op.id === '' ? crypto.randomUUID() : requireId(op.id);
  if (docs.has(id)) throw new ApiError(409, 'Document already exists', 'ALREADY_EXISTS');
  docs.set(id, { data: resolveFields(op.data || {}, {}), version: 1 });
  return { id, version: 1 };
}

function applySet(state, op) {
  const docs = coll(state, op.collection);
  const id = requireId(op.id);
  const old = docs.get(id);
  const oldData = old ? old.data : {};
  checkVersion(op.expectedVersion, old ? old.version : 0);
  const fields = resolveFields(op.data || {}, oldData);
  const data = op.merge ? { ...oldData, ...fields } : fields;
  const version = old ? old.version + 1 : 1;
  docs.set(id, { data, version });
  return { id, version };
}

function applyUpdate(state, op) {
  const docs = coll(state, op.collection);
  const id = requireId(op.id);
  const old = docs.get(id);
  if (!old) throw new ApiError(404, 'Document not found', 'NOT_FOUND');
  checkVersion(op.expectedVersion, old.version);
  const data = { ...old.data, ...resolveFields(op.data || {}, old.data) };
  docs.set(id, { data, version: old.version + 1 });
  return { id, version: old.version + 1 };
}

const writers = { add: applyAdd, set: applySet, update: applyUpdate };

// All or nothing: run every op on deep copies of the collections involved, then swap them in.
function applyBatch(ops) {
  if (!Array.isArray(ops)) throw badRequest('ops must be an array');
  const draft = Object.create(null);
  for (const op of ops) {
    const name = op && op.collection;
    if (typeof name === 'string' && name && !draft[name]) draft[name] = structuredClone(store[name] || new Map());
  }
  const results = ops.map((op) => {
    const write = op && writers[op.type];
    if (!write) throw badRequest(`Unknown op type ${op && op.type}`);
    return write(draft, op);
  });
  Object.assign(store, draft);
  return { ok: true, results };
}

// ---- query ----
function compareValues(a, b) {
  const aMissing = a === undefined || a === null;
  const bMissing = b === undefined || b === null;
  if (aMissing || bMissing) return aMissing === bMissing ? 0 : aMissing ? -1 : 1;
  if (typeof a !== typeof b) return typeof a < typeof b ? -1 : 1;
  if (typeof a === 'number' || typeof a === 'string' || typeof a === 'boolean') return a < b ? -1 : a > b ? 1 : 0;
  const sa = JSON.stringify(a), sb = JSON.stringify(b);
  return sa < sb ? -1 : sa > sb ? 1 : 0;
}

function query(body) {
  const docs = store[requireCollection(body.collection)];
  let rows = docs ? [...docs].map(([id, d]) => ({ id, data: d.data, version: d.version, exists: true })) : [];
  if (body.filters != null && !Array.isArray(body.filters)) throw badRequest('filters must be an array');
  for (const f of body.filters || []) {
    if (f.op !== '==') throw badRequest(`Unsupported op ${f.op}`);
    rows = rows.filter((r) => jsonEq(r.data[f.field], f.value));
  }
  if (body.orderBy && body.orderBy.field) {
    const { field, direction } = body.orderBy;
    const sign = direction === 'desc' ? -1 : 1;
    rows.sort((x, y) => sign * compareValues(x.data[field], y.data[field]));
  }
  if (Number.isInteger(body.limit) && body.limit >= 0) rows = rows.slice(0, body.limit);
  return { docs: rows };
}

function getDoc(body) {
  const docs = store[requireCollection(body.collection)];
  const id = requireId(body.id);
  const d = docs && docs.get(id);
  return { doc: d ? { id, data: d.data, version: d.version, exists: true } : { id, data: {}, version: 0, exists: false } };
}

function handleDb(body) {
  switch (body.action) {
    case 'query': return query(body);
    case 'getDoc': return getDoc(body);
    case 'add': { const r = applyAdd(store, body); return { id: r.id, version: r.version }; }
    case 'set': return { version: applySet(store, body).version };
    case 'update': return { version: applyUpdate(store, body).version };
    case 'batch': return applyBatch(body.ops);
    default: throw badRequest(`Unknown action ${body.action}`);
  }
}

// ---- AI stand-in ----
function handleAi(body) {
  if (!Array.isArray(body.messages)) throw badRequest('messages must be an array');
  const lastUser = [...body.messages].reverse().find((m) => m && m.role === 'user');
  if (!lastUser) return { reply: 'Halo! Ada yang bisa dibantu?' };
  return {
    reply: `Terima kasih! Pertanyaan kamu: "${lastUser.content}" (${body.messages.length} pesan diterima). ` +
      'Untuk detail pesanan, hubungi admin.',
  };
}

// ---- HTTP ----
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size <= MAX_BODY) chunks.push(c); });
    req.on('end', () => {
      if (size > MAX_BODY) return reject(new ApiError(413, 'Body too large', 'TOO_LARGE'));
      let body;
      try { body = JSON.parse(Buffer.concat(chunks).toString('utf8')); } catch (e) {
        return reject(badRequest('Invalid JSON'));
      }
      if (body === null || typeof body !== 'object' || Array.isArray(body)) return reject(badRequest('Body must be a JSON object'));
      resolve(body);
    });
    req.on('error', reject);
  });
}

async function route(req, info) {
  const path = req.url.split('?')[0];
  if (req.method === 'GET' && path === '/api/health') return { ok: true, database: 'memory' };
  if (req.method === 'POST' && (path === '/api/db' || path === '/api/ai')) {
    const body = await readBody(req);
    info.action = body.action;
    info.collection = body.collection;
    return path === '/api/db' ? handleDb(body) : handleAi(body);
  }
  throw new ApiError(404, 'Not found', 'NOT_FOUND');
}

const server = http.createServer(async (req, res) => {
  const info = {};
  let status = 200, payload;
  try {
    payload = await route(req, info);
  } catch (e) {
    status = e instanceof ApiError ? e.status : 500;
    payload = e instanceof ApiError ? { message: e.message, code: e.code } : { message: String(e.message || e) };
  }
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(payload));
  console.log(`${req.method} ${req.url} ${info.action || '-'} ${info.collection || '-'} ${status}`);
});

const port = Number(process.argv[2]);
if (!Number.isInteger(port) || port <= 0) {
  console.error('usage: node stubs/backend/server.js <port> [seed.json]');
  process.exit(2);
}
if (process.argv[3]) loadSeed(process.argv[3]);
server.listen(port, '127.0.0.1', () => console.log(`backend replacement listening on 127.0.0.1:${port}`));
